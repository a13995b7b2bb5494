import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Calendar;
import java.util.Random;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.media.Manager;
import javax.microedition.media.MediaException;
import javax.microedition.media.Player;
import javax.microedition.media.control.VolumeControl;
import javax.microedition.rms.RecordStore;

public final class GameScreen extends BaseCanvas implements Runnable {

    public static final int[] tempoTable = {6, 8, 5, 7, 4, 6, 2, 4, 5, 6, 6, 8, 8, 10, 10, 12};
    public static int loaderState;

    public static Object[] assets;

    private static byte[] assetFlags;
    private static int[] packCounts;

    private static Player wavPlayer;
    // music player
    private static int wavSoundId;
    private static Player midiPlayer;
    private static int midiSoundId;
    private static Object cachedPlayer;
    private static int currentSoundId = -1;

    /**
     * Besides its name, this is the first asset slot that loadSoundTable fills. It equals the
     * total entry count of packs 0..35, so the 17 sounds land in slots 40..56, which are the
     * values mapSoundId returns.
     */
    public static int frameDelay = 40;
    public static int sfxVolume;

    public static int musicVolume;

    private static boolean playerStarted = false;

    public static int[] spriteClip = new int[4];
    public static int[][] drawList = new int[15][];

    public static int drawCount;
    public static byte[] glyphMap;
    public static byte glyphGap;
    public static byte spaceWidth;
    public static byte lineHeight;
    public static int tokenEnd;
    public static int tokenStart;
    private static int currentFont;

    public static Graphics offscreenGraphics;
    public static Image backgroundImage;
    public static int bufferWidth;
    public static int bufferHeight;
    public static int screenMode;
    public static Graphics previousGraphics;
    /**
     * Holds 47 rows of 53 tile bytes (47 * 53 = 2491). Only the left 53 columns are stored, and
     * tileIndex mirrors the rest.
     */
    public static byte[] fieldTileData = new byte[2491];
    public static int cachedX;
    public static int cachedY;
    public static int cachedRight;
    public static int ballCount3;
    public static int cameraX;
    public static int cameraY;


    /**
     * Static fields initialise in textual order, so each point table must stay above the tables
     * computed from it, or the computation sees null. Consecutive points need different x, or the
     * slope division throws at class load.
     */
    public static int[][] outfieldWallPoints = {{1536, 29696}, {53760, 12288}, {107520, 12288}, {159744, 29696}};
    /** Both tables are unpacked once, during class initialisation. */
    public static int[][] outfieldWallCoeffs = computeCurveCoeffs(outfieldWallPoints);
    public static int[][] outfieldWallNormals = computeCurveSlopes(outfieldWallPoints);

    public static int[][] standsPoints = {{1536, 26624}, {53760, 9216}, {107520, 9216}, {159744, 26624}};
    /**
     * Static initializers run in textual order, so standsPoints must stay declared above this line;
     * moved below it, scaleTable would receive null.
     */
    public static int[][] standsCoeffs = computeCurveCoeffs(standsPoints);

    public static int[][] foulWallPoints = {{1536, 43008}, {79872, 69120}, {81408, 69120}, {159744, 43008}};
    public static int[][] foulWallCoeffs = computeCurveCoeffs(foulWallPoints);
    public static int[][] foulWallNormals = computeCurveSlopes(foulWallPoints);

    public static int[][] foulLinePoints = {{1536, 31232}, {80640, 57600}, {159744, 31232}};
    public static int[][] foulLineCoeffs = computeCurveCoeffs(foulLinePoints);


    public static Sprite fieldTileSprite;

    public static int blinkCounter;
    public static int savedStateFrame;
    // frames spent in the current state
    public static int gameState;
    public static int phase;
    public static int[] cursor = new int[2];
    /**
     * Six blocks of 65 entries. loadPalette fills blocks 0 and 1 from resources and copies them
     * into blocks 2 to 5.
     */
    public static int[] teamPalettes = new int[26 * 15];
    public static Actor currentTeam;
    public static Actor awayTeam;
    public static Actor selectedActor;
    public static Actor[] actorSprites;
    public static int currentRingSlot;
    public static int nextRingSlot;
    public static Sprite[] sprites = new Sprite[13 * 2 + 10];
    public static int meterPhase;
    public static byte meterFlags;
    public static byte meterScore;
    public static byte accuracyBonus;
    public static byte powerBonus;
    public static int pendingState = -1;
    public static boolean panelDrawn;
    public static int tier;
    public static int lastAction;
    public static boolean summaryShown;
    public static boolean paused;
    public static boolean needsRedraw;
    // static parts of the screen are already drawn
    public static boolean pointerDrawn;
    public static boolean strikeoutPending;
    public static int wipeStyle = -1;
    public static Actor focusedActor;
    public static Actor currentTarget;
    public static int pendingOffsetX;
    public static int pendingOffsetY;
    public static int activeX;
    public static int activeY;
    public static boolean cameraFollow;
    public static boolean dirty2;
    public static boolean clearFlag;
    public static short[][] unitStats;
    public static short[][] playerStats;
    public static String[] labels;
    public static short[] indexTable;
    public static String[] labelTable;
    public static String[] textTable;
    public static byte[] uniformIds = new byte[2];
    public static byte[] teamUniformIds;
    public static byte[][] lineups;
    public static byte[][] benchHitters;
    public static byte[][] reliefPitchers;
    public static byte[] currentPitchers;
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
    public static int[] powerMeter;
    public static int[] accuracyMeter;
    public static int[] indexArrayC;
    public static byte[] battingSlots;
    public static byte[] cursorPos = {18, 25};
    public static int cellCount;
    // The main menu's row that blinks the "new" marker, -1 for none (not the difficulty that
    // shares cellCount).
    public static int markerRow;
    public static int countdownTicks;
    public static int skillLevel;
    public static int difficultyLevel = 1;
    public static int timeOfDay;
    public static int pitchMessageId;
    public static int turnCount;
    public static int stepCount;
    public static int waitTicks;
    public static int landMarkerColor = -1;
    public static int boardX;
    public static int boardY;
    public static int menuIndex;
    public static int skyTopColor;
    public static int skyBottomColor;
    public static int countdown;
    public static int savedClipX = 0;
    public static int clipY = 0;
    public static int clipWidth = 0;
    public static int clipHeight = 0;
    public static boolean bonusActive;
    public static boolean finished2;
    public static boolean fadeOutDone = false;
    public static int[] flagsArray;
    public static int activeSpriteId;
    public static int[][] layoutRects;
    public static boolean gameDecided;
    public static boolean firstRun;
    public static Sprite backdropSprite;
    public static Sprite backSprite;
    public static Sprite arrowSprite;
    public static Sprite teamEmblem;
    public static int cameraOffsetX;
    public static int cameraOffsetY;
    public static int cameraSteps;
    public static int cameraStepX;
    public static int cameraStepY;
    public static boolean canRedraw = true;
    public static boolean allowInput = false;
    public static boolean ended = false;

    public static boolean messagePlaying;
    public static int[] scoreArrayA;
    public static int[] scoreArrayB;
    public static int bannerType;
    public static int pathStartX;
    public static int pathStartY;
    public static byte randomThemeRolled = 0;
    public static boolean changedFlag;
    public static int[] cursorPixels;
    public static int[] centerEffect;
    public static int[] leftEffect;
    public static int hitCount;
    public static int leftEffectPalette;
    public static int cheerTextId;
    /**
     * Index 0 is null so region numbers 1 to 4 from getRegion index this array directly. Each
     * entry is world x, world y and the sprite frame to draw.
     */
    public static final int[][] screenPoints = {null,
            {864, 384, 0},
            {660, 300, 2},
            {396, 384, 1},
            {642, 460, 0}};
    public static int occupiedBases;
    public static int chosenBases;
    public static int cutsceneType;
    public static short[] sortOrder;
    public static short[][] batterStats;
    public static short[][] pitchingStats;
    public static short[][] teamStandings;
    public static short[] sortKeys;
    public static String pendingText;
    public static int statIndex;
    public static int pendingTextX;
    public static int pendingTextY;
    public static boolean pendingTextBlinks;
    public static int[] animStates;
    public static int attackTimer;
    public static int strikeCount;
    public static int ballsCount;
    public static int outCount;
    public static int currentHalf;
    public static int inningsPerGame;
    public static short[] scores;
    // runs per team
    public static byte[] halfInningRuns;
    public static byte[] runnersOnBase;
    public static byte[] tagUpRunners;
    public static Actor activeSprite;
    public static int actorTimer;
    public static Image cachedImage;
    public static int cachedHeaderColor;
    public static int[] umpireAnim;
    public static int umpireRegion;
    public static int umpireCall;
    public static boolean umpireInsetHidden;
    public static int[] arrowImage;
    public static Sprite teamTabSprite;
    public static Sprite badgeRenderer;
    public static Sprite frameSprite;
    public static int[] messageAnim;
    public static int[] colBuffer;
    public static boolean isDialogOpen;
    public static int[] tipState = new int[5];


    public static int tipsShown;
    public static boolean tipsEnabled;
    public static int choiceRowY;
    public static int keyState;
    public static int releasedKeys;
    public static int heldKeys;
    public static int pendingHeldKeys;
    public static int pendingPressedKeys;
    public static int pendingReleasedKeys;


    public static byte[] savedCursor = new byte[4];

    private static int bufferedKey;

    public static boolean hardcodeHit = false;
    public static boolean unlimitedOuts = false;
    public static boolean pitchCenter = false;
    public static boolean pitchForced = false;

    public static int nextPitchType = 8;
    public static int hardcodedPower = 0;
    public static int hardcodedVerticalAngle = 0;
    public static int hardcodedHorizontalAngle = 0;
    public static int animPhase;
    public static boolean cheatsOn;



    // nameList, idList and codeList are parallel arrays indexed by categories 0–2: property
    // name, image resource and caption string.
    public static final String[] nameList = {"RBPF", "GANG", "MHMP"};
    public static final short[] idList = {21, 19, 20};
    public static final int[] codeList = {12451862, 12451863, 12451864};
    public static final String[] codeNames = {"DOFE", "TO07", "ASP3"};
    public static final String[] nameListB = {"MDPL", "MMN", "RG07"};
    public static final String[] categoryNames = {"SPORTS", "OPERATOR"};

    public static final int[] indexList = {0, 4, 5, 7, 1, 2, 3, 7};

    public static Sprite linkScreenSprite;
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

    public static byte[] selectedOptions;

    public static byte[][] cheatRows;
    public static byte[][] teamRatings;
    public static int actionIndex;
    /** The menu row painted or left last (-1: none), which drawMenuPopup repaints; not the user's team in actionIndex. */
    public static int lastRow;
    /** The type (= actorPool index) of the fielder who can reach the ball in play (0: none), set by Actor.aimAtTarget; not the user's team in actionIndex. */
    public static int reachType;

    public static int[] simRunners;
    public static int[] simPitcherFatigue;


    public static int ballCount;
    public static int ballLimit;


    public static byte[] userRotation;
    public static byte[] homeValues = new byte[2];
    public static byte[] awayValues = new byte[2];
    public static byte[] teamValues = new byte[2];

    public static int rankedCount;
    public static int columnBase;
    public static byte userInPlayoffs;
    public static byte userGamePlayed;
    public static byte[] playoffTeams;
    public static int seasonDays;
    public static byte[][][] seasonSchedule;
    public static byte[][][][] playoffBracket;
    public static int playoffRound;
    public static int currentSeries;
    public static int seriesGame;
    private static final byte[] TEAM_DIVISION = {5, 2, 0, 3, 3, 0, 1, 4, 1, 4, 2, 4, 0, 1, 4, 2, 1, 4, 3, 5, 0, 1, 2, 2, 5, 1, 3, 5, 3, 0};


    public static byte[] winningPitcher;

    public static byte[] losingPitcher;
    public static byte[] lastWinningPitcher;

    public static byte[] lastLosingPitcher;
    public static byte[] pairBuffer = new byte[2];
    public static boolean confirmOpen;
    public static byte[] userLineup;
    public static byte[] rotationTurn;

    public static int bestPitcher;
    public static int bestBatter;

    public static byte[] scrollIndex = new byte[2];
    public static short[] scrollTop = new short[2];
    public static short[] listLimits = new short[2];

    public static int finalMatchPoint;

    public static int pickedRow;
    public static int focusColumn;
    public static byte[] openMatches = new byte[4];
    public static boolean ascending;
    private static long[] crcTable;

    public static byte[] pitchWeights = new byte[8];

    public static byte[] pitchRanking = new byte[3];

    public static byte[] pitchPercents = new byte[8];

    public static int pitcherStatsRow;

    public static int pitcherHand;
    public static byte[] pitchTableReady;
    public static byte derbyAttempts;
    public static byte attemptsPerRound;
    public static byte derbyRound;

    public static byte userSlugger;
    public static byte derbyPitchingTeam;
    public static short hitDistance;
    public static byte sluggersLeft;
    public static byte hotStreakChance;

    public static boolean derbyOver;
    public static boolean attemptCounted;

    public static short[] longestHomeRun;
    public static short[][] roundHomeRuns;
    public static byte[][] roundSluggers;
    public static short[] derbyRanking;
    public static int[] rankingKeys;

    public static final int[] barColors = {0xFF800040, 0xFFFF2000, 0xFFFF4000, 0xFFFF8000, 0xFFFFFF00};

    public static byte vibrationOn;

    public static boolean gameRunning = true;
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
    public static byte subState;
    public static byte selectedPage;

    public static byte[] listOffsets = new byte[2];
    public static short[] listTops = new short[2];
    public static short[] listBounds = new short[2];
    public static byte topState;
    public static int roundScore;
    public static Sprite auxAnimation;
    public static int bonusPoints;
    private static Object mediaObject;
    public static byte difficulty2;
    public static int scrollOffset;
    public static int prevState;
    public static short[][] seasonStats;
    public static byte homeRunTarget;
    public static boolean moreGamesSeen;
    public static int timer;
    public static int frameCount2;
    public static byte[] statWindowStart = new byte[2];
    public static byte[] statWindowMin = new byte[2];
    public static byte[] statWindowMax = new byte[2];
    public static String[] playerNames;
    public static int cursor22;
    private static byte[] CARD_TEAM3;
    public static boolean playConfirmed;
    public static Sprite backgroundPanel;
    public static Sprite iconPanel;
    public static Sprite fontPanel;
    public static Image screenImage;
    // The batter (Actor kind 14): set when the batter commits (CPU swing/bunt decided, pitcher in
    // state 2 while batter anim 0/2), cleared when the user's held swing ends as anim 5.
    static boolean batterSwung;
    // The batter (Actor kind 14): blocks the user's swing start / bunt; cleared by the pitcher's
    // state 1.
    static boolean replayPending;
    // The batter (Actor kind 14): with replayPending, lets the user's batter input run outside
    // gameState 7.
    static boolean replayReady;
    // The pitch at the plate (Actor): set with message 36 (hit by pitch).
    static boolean outcomeShown;
    // The pitch at the plate (Actor): where the pitch crossed row 194 (posX, altitude; 1/128 px).
    static int landX;
    static int landY;
    // Actor.chooseTargetZone/pickTargetZone: non-zero shifts CPU pitch odds by batter skill.
    static int assistMode;
    // whether the in-match scoreboard strip is drawn over the field view (toggleScoreLayer,
    // showScoreboard).
    static boolean scoreLayerShown = true;
    // set by drawFieldLayers once it has run this frame, so the per-frame pass in
    // drawScoreboard does not update and draw the actors a second time (runCutscene runs it itself).
    static boolean layersDrawn;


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
        if (loaderState == 0 || fix < 0 || fix >= assets.length || assets[fix] == null || index < 0 || index >= ((String[]) assets[fix]).length) {
            return str;
        }
        return ((String[]) assets[fix])[index];
    }

    /**
     * Maps a global asset index to the pack that holds it by subtracting each pack's entry count
     * in turn. With packs 0..18 holding one entry each and pack 19 holding three, index 20 leaves
     * 1 after nineteen subtractions, then goes negative at pack 19. This only terminates inside
     * the table because the counts for packs 0..46 add up to 217, the size of assets and
     * assetFlags.
     */
    private static int findResourceIndex(int index) {
        if (loaderState == 0) {
            return -7;
        }
        if (index >= assetFlags.length) {
            return -9;
        }
        int i = -1;
        while (true) {
            i++;
            index -= packCounts[i];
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
     * loaderState 0 means nothing is set up. 1 means idle, 2 means locks or unlocks are waiting, 3
     * means unloading and 4 means loading. Calling this a second time returns -5 and leaves the
     * tables alone.
     */
    private static int init() {
        if (loaderState != 0) {
            return -5;
        }
        loaderState = 1;
        assets = new Object[217];
        assetFlags = new byte[217];
        // entries 0..46: resources per pack; 47..93: pending loads; 94..140: pending unloads
        packCounts = new int[141];



        // Each count below must match the number of entries stored in resource file "/<pack>".
        // Their sum must stay 217, or findResourceIndex and syncResources lose their alignment.
        packCounts[0] = 1;



        packCounts[1] = 1;



        packCounts[2] = 1;



        packCounts[3] = 1;



        packCounts[4] = 1;



        packCounts[5] = 1;



        packCounts[6] = 1;



        packCounts[7] = 1;



        packCounts[8] = 1;



        packCounts[9] = 1;



        packCounts[10] = 1;



        packCounts[11] = 1;



        packCounts[12] = 1;



        packCounts[13] = 1;



        packCounts[14] = 1;



        packCounts[15] = 1;



        packCounts[16] = 1;



        packCounts[17] = 1;



        packCounts[18] = 1;



        packCounts[19] = 3;



        packCounts[20] = 1;



        packCounts[21] = 1;



        packCounts[22] = 3;



        packCounts[23] = 1;



        packCounts[24] = 1;



        packCounts[25] = 1;



        packCounts[26] = 1;



        packCounts[27] = 1;



        packCounts[28] = 1;



        packCounts[29] = 1;



        packCounts[30] = 1;



        packCounts[31] = 1;



        packCounts[32] = 1;



        packCounts[33] = 1;



        packCounts[34] = 1;



        packCounts[35] = 1;



        // Pack 36 holds the 17 sound entries that loadSoundTable reads into slots 40..56.
        packCounts[36] = 17;



        packCounts[37] = 1;



        packCounts[38] = 62;



        packCounts[39] = 61;



        packCounts[40] = 1;



        packCounts[41] = 27;



        packCounts[42] = 1;



        packCounts[43] = 1;



        packCounts[44] = 3;



        packCounts[45] = 1;



        packCounts[46] = 2;
        return 0;
    }

    /**
     * Requests asset index and returns -2 if it is already requested. assetFlags bit 1 means
     * requested and bit 2 means loaded.
     */
    private static int lockResource(int index) {
        if (loaderState == 0) {
            return -7;
        }
        if (index >= assetFlags.length) {
            return -9;
        }
        if ((assetFlags[index] & 1) != 0) {
            return -2;
        }
        assetFlags[index] |= 1;
        int i = findResourceIndex(index);
        // If the asset is already loaded, this request cancels an unload that an earlier unlock
        // queued. Otherwise it queues a load for its pack.
        if ((assetFlags[index] & 2) == 0) {
            packCounts[47 + i]++;
        } else {
            packCounts[94 + i]--;
        }
        // A change made during loading (state 3 or 4) does not move the state back to 2.
        if (loaderState == 1) {
            loaderState = 2;
        }
        return 0;
    }

    /**
     * Mirror of lockResource. Returns -3 if the asset was not requested.
     */
    private static int unlockResource(int index) {
        if (loaderState == 0) {
            return -7;
        }
        if (index >= assetFlags.length) {
            return -9;
        }
        if ((assetFlags[index] & 1) == 0) {
            return -3;
        }
        assetFlags[index] &= ~1;
        int i = findResourceIndex(index);
        // If the asset is loaded, this queues an unload. If not, it cancels the load that was
        // still pending.
        if ((assetFlags[index] & 2) != 0) {
            packCounts[94 + i]++;
        } else {
            packCounts[47 + i]--;
        }
        if (loaderState == 1) {
            loaderState = 2;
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
    private static int syncResources() {
        if (loaderState == 0) {
            return -7;
        }
        if (loaderState == 1) {
            return -1;
        }
        if (loaderState != 2) {
            return -4;
        }
        int index = 0;
        // Unload pass. Only entries that are loaded and no longer requested are dropped. Adding
        // the remainder, unvisited, keeps index at the start of the next pack.
        loaderState = 3;
        for (int i = 0; i < 47; i++) {
            int unvisited = packCounts[i];
            while (packCounts[i + 47 * 2] > 0) {
                if ((assetFlags[index] & (1 | 2)) == 2) {
                    assets[index] = null;
                    assetFlags[index] &= ~2;
                    packCounts[i + 47 * 2]--;
                }
                index++;
                unvisited--;
            }
            index += unvisited;
        }
        // The collection runs between the two passes, so freed assets are reclaimed before new
        // ones are allocated.
        System.gc();
        int loadIndex = 0;
        loaderState = 4;
        for (int i = 0; i < 47; i++) {
            int t = packCounts[i];
            if (packCounts[i + 47] > 0) {
                try {
                    // A pack file is opened only when it has pending loads. Reading stops as soon
                    // as the pack's last requested entry is done.
                    DataInputStream ds = new DataInputStream((new Object()).getClass().getResourceAsStream(new StringBuffer().append("/").append(String.valueOf(i)).toString()));
                    while (packCounts[i + 47] > 0) {
                        int size = readVarInt(ds);
                        // Each entry's size counts its one type byte, which is why one is
                        // subtracted before the payload is read. The skip path passes over the
                        // whole size, including that byte.
                        if ((assetFlags[loadIndex] & (1 | 2)) == 1) {
                            size--;
                            readResource(ds, loadIndex, ds.readUnsignedByte(), size);
                            assetFlags[loadIndex] |= 2 | 4;
                            packCounts[i + 47]--;
                            System.gc();
                            // Yielding after each decoded asset gives other threads a turn during
                            // long loads.
                            Thread.yield();
                        } else {
                            ds.skip(size);
                        }
                        loadIndex++;
                        t--;
                    }
                    ds.close();
                    System.gc();
                } catch (Exception e) {
                }
            }
            // Adding the unread entries, or the whole pack when it was not opened, keeps loadIndex
            // aligned after an early stop or an exception.
            loadIndex += t;
        }
        loaderState = 1;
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
            isMidi = midiPlayer != null && midiPlayer.getState() == 400;
            if (isMidi && index != -1) {
                isMidi = midiSoundId == index;
            }
        }
        boolean isWav = false;
        if (index < 6 || index == -1) {
            isWav = wavPlayer != null && wavPlayer.getState() == 400;
            if (isWav && index != -1) {
                isWav = wavSoundId == index;
            }
        }
        return isWav || isMidi;
    }

    private static void startPlayer(Object obj, int index) throws MediaException {
        Player player = (Player) obj;
        // Any player other than the one being started is closed, so at most one Player is kept
        // open at a time.
        if (midiPlayer != null && midiPlayer != player) {
            midiPlayer.close();
            midiPlayer = null;
            midiSoundId = -1;
        }
        if (wavPlayer != null && wavPlayer != player) {
            wavPlayer.close();
            wavPlayer = null;
            wavSoundId = -1;
        }
        if (index >= 6) {
            midiPlayer = player;
            midiSoundId = index;
        } else {
            wavPlayer = player;
            wavSoundId = index;
        }
        player.realize();
        player.prefetch();
    }

    private static void setPlayerVolume(Object obj, int index) throws MediaException {
        Player player = (Player) obj;
        VolumeControl volumeControl = (VolumeControl) player.getControl("VolumeControl");
        // The volume split is at id 10, not at the MIDI split at 6. For example, id 7 plays as
        // MIDI but uses the effect volume in level. The volume is set before start so playback
        // begins at that level.
        volumeControl.setLevel(index >= 10 ? musicVolume : sfxVolume);
        player.stop();
        player.start();
    }

    private static void stopPlayers() throws MediaException {
        if (wavPlayer != null) {
            wavPlayer.stop();
        }
        if (midiPlayer != null) {
            midiPlayer.stop();
        }
    }

    private static void loadSoundTable() {
        int soundCount = packCounts[36];
        // This reads pack 36 directly into slots 40..56 without touching assetFlags, so the lock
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
                cachedPlayer = createPlayer(data, index);
                currentSoundId = index;
                playerStarted = false;
                loaded = true;
            }
        } catch (Exception ignored) {
        }
        return loaded;
    }

    private static void setSfxVolume(int volume) {
        sfxVolume = volume;
    }

    private static void setMusicVolume(int volume) {
        musicVolume = volume;
    }

    /**
     * The cached player is reused only when it holds this id and has already been started.
     * loadSound clears playerStarted so that a new player goes through startPlayer.
     */
    private static boolean playSound(int index) {
        boolean success = false;
        if (currentSoundId == index && playerStarted) {
            success = true;
        } else {
            try {
                if (currentSoundId != index && !loadSound(index)) {
                    return false;
                }
                startPlayer(cachedPlayer, index);
                playerStarted = true;
                success = true;
            } catch (Exception ignored) {
            }
        }
        return success;
    }

    private static void playEffect(int id, boolean flag) {
        boolean enabled = id >= 10 ? musicVolume > 0 : sfxVolume > 0;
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
                setPlayerVolume(cachedPlayer, id);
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
            sprites[slot] = loadAnimation(spriteId, 0, true);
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
        initSpriteState(entry);
        return entry;
    }

    private static void loadFont() {
        lockResource(208);
        syncResources();
        Sprite.setCacheLimit(1, 0);
        animStates = buildEntry(13, 2, true);
        sprites[2].cacheMode = 1;
        sprites[2].applyCacheMode();
        Sprite.setCacheLimit(1, 15);
        sprites[2].buildCache(0, 0, 55, -1);
        sprites[2].buildCache(2, 57, -1, -1);
        // The glyph table is taken from resourceTable while entry 208 is locked, between the two
        // loads. Text metrics are reset last.
        glyphMap = (byte[]) assets[208];
        unlockResource(208);
        syncResources();
        resetTextMetrics();
    }

    // Returns the next '|'-separated line of s, or null when none is left
    private static String nextToken(String s) {
        // tokenEnd and tokenStart hold the scan position between calls. Set tokenEnd to 0 before the
        // first call. tokenStart == -1 marks that the final segment has been returned.
        if (tokenEnd == 0) tokenStart = 0;
        if (tokenStart == -1) return null;
        byte[] bytes = s.getBytes();
        int pos = tokenStart;
        boolean found = false;
        while (true) {
            tokenEnd = pos;
            if (tokenEnd >= bytes.length) break;
            if (bytes[tokenEnd] == '|') {
                found = true;
                break;
            }
            pos = tokenEnd + 1;
        }
        if (found) {
            if (tokenEnd - tokenStart != 0) {
                s = s.substring(tokenStart, tokenEnd);
                tokenStart = tokenEnd + 1;
                return s;
            } else {
                // Two '|' in a row, or a leading '|', yield an empty line. A trailing '|' makes
                // the last call return "" before null.
                s = "";
                tokenStart = ++tokenEnd;
                return s;
            }
        } else {
            s = s.substring(tokenStart, bytes.length);
            tokenStart = -1;
        }
        return s;
    }

    private static int countTokens(String s) {
        int count = 1;
        int i;
        for (i = s.length() - 1; i >= 0; --i) {
            if (s.charAt(i) == '|') {
                ++count;
            }
        }
        return count;
    }

    private static int drawTextAligned(String text, int x, int y, int selectedIndex, int highlightIndex, boolean vcentered) {
        if (text == "") {
            return y;
        }
        tokenEnd = 0;
        int y1 = y;
        if (vcentered) {
            // Moves y up by half the block height: 3 lines at line spacing 11 give 33 >> 1 = 16.
            // The top y is returned, not the y after the last line.
            y1 = y - (countTokens(text) * lineHeight >> 1);
        }
        y = y1;
        String line;
        while ((line = nextToken(text)) != null) {
            drawText(line, x, y, selectedIndex, highlightIndex, graphics);
            // The font in effect at the end of one line carries on to the next.
            if (currentFont != selectedIndex) {
                selectedIndex = currentFont;
            }
            y += lineHeight;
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
        byte[] textBytes = text.getBytes();
        // currentFont is set before measureText, because measuring starts from the current font.
        currentFont = fontIndex;
        if (anchor == 1) {
            // (width + 1) >> 1 rounds the half-width up. measureText returns the widest line, so
            // multi-line text aligns as one block.
            x = x - ((measureText(text) + 1) >> 1);
        } else if (anchor == 2) {
            x -= measureText(text);
        }
        for (int idx = 0; idx < textBytes.length; ++idx) {
            switch (textBytes[idx]) {
                case 124: {
                    x1 = 0;
                    lineOffset += lineHeight;
                    continue;
                }
                case 126: {
                    currentFont = 2;
                    sprites[2].palette = 0;
                    continue;
                }
                case 62: {
                    currentFont = 2;
                    sprites[2].palette = 1;
                    continue;
                }
                case 94: {
                    currentFont = 2;
                    sprites[2].palette = 2;
                    continue;
                }
                case 92: {
                    currentFont = 2;
                    sprites[2].palette = 3;
                    continue;
                }
                case 123: {
                    currentFont = 19;
                    sprites[19].palette = 0;
                    continue;
                }
                case 125: {
                    currentFont = 19;
                    sprites[19].palette = 1;
                    continue;
                }
            }
            // Only bytes 32 and up have a glyph entry; lower or non-ASCII bytes index outside
            // glyphMap. Glyph 99 has no image and advances by spaceWidth alone.
            byte glyph = glyphMap[textBytes[idx] - 32];
            int advance;
            int spacing;
            if (glyph != 99) {
                sprites[currentFont].drawModule(graphics, glyph, x1 + x, y + lineOffset, 0);
                // The advance is the glyph width plus glyphGap, which may be negative (-2 by
                // default) so that glyphs overlap.
                advance = x1 + (sprites[currentFont].moduleSizes[glyph << 1] & 0xFF);
                spacing = glyphGap;
            } else {
                advance = x1;
                spacing = spaceWidth;
            }
            x1 = advance + spacing;
        }
        sprites[2].palette = 0;
    }

    // Width of the widest line of s
    private static int measureText(String s) {
        byte[] bytes = s.getBytes();
        int maxWidth = 0;
        int font = currentFont;
        int lineWidth = 0;
        for (int i = 0; i < bytes.length; ++i) {
            switch (bytes[i]) {
                case 62:
                case 92:
                case 94:
                case 126: {
                    font = 2;
                    continue;
                }
                case 123:
                case 125: {
                    font = 19;
                    continue;
                }
                case 124: {
                    if (lineWidth > maxWidth) {
                        maxWidth = lineWidth;
                    }
                    lineWidth = 0;
                    continue;
                }
            }
            byte glyph = glyphMap[bytes[i] - 32];
            if (glyph != 99) {
                lineWidth += sprites[font].moduleSizes[glyph << 1] & 0xFF;
                // No glyphGap is added after the final byte of the whole string, so the width
                // covers the ink only. A line ending in '|' still counts it.
                if (i >= bytes.length - 1) {
                    continue;
                }
                lineWidth += glyphGap;
            } else {
                lineWidth += spaceWidth;
            }
        }
        if (lineWidth > maxWidth) {
            maxWidth = lineWidth;
        }
        return maxWidth;
    }

    private static void setTextMetrics(int width, int spacing, int lineSpacing) {
        glyphGap = (byte) width;
        spaceWidth = (byte) spacing;
        lineHeight = (byte) lineSpacing;
    }

    private static void resetTextMetrics() {
        // Defaults: glyphGap -2 between glyphs, 3 for a glyphless character, 11 between lines.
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
        graphics = previousGraphics;
        previousGraphics = null;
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
        previousGraphics = graphics;
        graphics = offscreenGraphics;
    }

    private static void clipAndRedraw(int width, int height, int cellWidth, int cellHeight) {
        offscreenGraphics.setClip(width, height, cellWidth, cellHeight);
        drawBackground(false);
    }

    private static void drawBufferRegion(Graphics target, int dx, int dy, int dw, int dh, int sx, int sy) {
        target.setClip(dx, dy, dw, dh);
        target.drawImage(backgroundImage, sx, sy, 20);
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
        drawSkyBackground(offscreenGraphics, 0, -60);
        bannerSprite.drawFrame(offscreenGraphics, 1, 0, 32, 0, 0, 0);
        cursorSprite.drawFrame(offscreenGraphics, 0, 0, 0, 0, 0, 0);
        if (timeOfDay == 2) {
            if (frontLayer == null) {
                frontLayer = loadAnimation(57, 0, false);
            }
            frontLayer.drawFrame(offscreenGraphics, 0, 38, 0, 0, 0, 0);
            frontLayer.drawFrame(offscreenGraphics, 1, 176 - 38, 0, 0, 0, 0);
            frontLayer.drawFrame(offscreenGraphics, 2, 0, 45, 0, 0, 0);
            frontLayer.drawFrame(offscreenGraphics, 3, 176, 45, 0, 0, 0);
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
        int mode;
        int arrowFrame;
        if (statusText == null) {
            arrowFrame = 1;
            mode = 8;
        } else {
            arrowFrame = 0;
            mode = 9;
        }
        // The buffer is rebuilt only when the mode changes between 8 (no status text) and 9. Later
        // calls just copy it.
        if (screenMode != mode) {
            if (arrowSprite == null) {
                arrowSprite = loadAnimation(33, 0, false);
            }
            clearBuffer(0);
            setScreenMode(mode);
            fillGradient(offscreenGraphics, 0, 0, 176, 204, 14935525, 9343894, 102 * 2);
            arrowSprite.drawFrame(offscreenGraphics, arrowFrame, 0, -5, 0, 0, 0);
        }
        graphics.drawImage(backgroundImage, 0, 0 * 51, 20);
    }

    // Animation state slots: 0 depth, 1 sprite, 2-3 position, 4 tick, 5 animation, 6 queued animation,
    // 7 frame, 8 draw flags, 9 frame duration, 10 loop, 11 no clip, 12 active, 13 speed factor
    private static void initSpriteState(int[] state) {
        int i;
        for (i = 0; i < state.length; ++i) {
            if (i != 1) {
                state[i] = 0;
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
            Sprite sprite = sprites[state[1]];
            if (state[6] == -1) {
                // A queued animation (slot 6 not -1) replaces the current one on this tick without
                // advancing it. Slot 9 is recomputed from the frame delay times the speed factor
                // on every active tick.
                if (state[4] >= state[9]) {
                    ++state[7];
                    if (state[7] >= sprite.getFrameCount(state[5])) {
                        int frame;
                        if (state[10] == 0) {
                            // A non-looping animation holds its last frame with the tick at
                            // duration - 1, so isAnimationDone stays true on later ticks.
                            state[4] = (byte) (state[9] - 1);
                            frame = state[7] - 1;
                        } else {
                            state[4] = 0;
                            frame = 0;
                        }
                        state[7] = frame;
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
            state[9] = sprite.getFrameDelay(state[5], state[7]) * state[13];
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
        Sprite sprite = sprites[state[1]];
        // Slot 11 == 0 clips to the rectangle last given to setClipRect. Otherwise the current
        // clip stays.
        if (state[11] == 0) {
            graphics.setClip(spriteClip[0], spriteClip[1], spriteClip[2], spriteClip[3]);
        }
        if (flip) {
            sprite.drawAnimFrame(graphics, state[5], variant, state[2], state[3], state[8], 0, 0);
        } else {
            sprite.drawFrame(graphics, variant, state[2], state[3], state[8], 0, 0);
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
        for (idx = drawCount; idx > 0; --idx) {
            // Insertion sort by depth. Using >= places a new state after existing ones of equal
            // depth. drawList has 15 slots, so a sixteenth insert without clearing columnCount
            // throws.
            if (depth >= drawList[idx - 1][0]) {
                break;
            }
            drawList[idx] = drawList[idx - 1];
        }
        drawList[idx] = state;
        ++drawCount;
    }

    public static void setClipRect(int x, int y, int w, int h) {
        spriteClip[0] = x;
        spriteClip[1] = y;
        spriteClip[2] = w;
        spriteClip[3] = h;
    }

    public static void removeSprite(int[] state) {
        if (state != null) {
            sprites[state[1]] = null;
        }
    }

    // With a null graphics only the animations advance
    private static void renderSprites(Graphics graphics) {
        for (int i = 0; i < drawCount; ++i) {
            int[] state = drawList[i];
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
                    || gameState == 1 && (blinkCounter >= 14 || blinkCounter == 0 && phase == 12 * 4))) {
                    graphics.setClip(0, 0, 176, 204);
                    if (gameState != 1 && gameState != 48
                        || gameState == 1 && (blinkCounter >= 6 || blinkCounter == 0 && phase == 12 * 4)) {
                        // Positions are in 7-bit fixed point; 23424 to 26240 is 183 to 205 px.
                        if (gameState != 22 && selectedActor.posY >= 23424 && selectedActor.posY <= 26240 && selectedActor.isInStrikeZone()) {
                            graphics.setColor(16711680);
                        } else if (summaryShown && gameState != 22 && awayTeam.state == 2 && Actor.pitchFrame >= Actor.swingWindowStart - 1 && Actor.pitchFrame <= Actor.swingWindowEnd - 1) {
                            if (skillLevel != 0 && skillLevel != 1) {
                                graphics.setColor(16777215);
                            } else {
                                graphics.setColor(65280);
                            }
                        } else {
                            graphics.setColor(16777215);
                        }
                        ++Actor.pitchFrame;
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
        InputStream stream = GloftBB07.instance.getClass().getResourceAsStream("/terrain.mda");
        DataInputStream ds = new DataInputStream(stream);

        try {
            // The stream must hold at least fieldTileData.length bytes. On an IOException the rest
            // of the array keeps its previous contents.
            ds.readFully(fieldTileData);
            ds.close();
        } catch (IOException e) {
        }
    }

    private static void clampScroll(int scrollX, int scrollY) {
        cameraX = scrollX;
        cameraY = scrollY;
        int viewX = cameraX + 88 << 7;
        int viewY = cameraY + 153 << 7;
        // Only below the horizon and on the negative side of the road curve is cameraY pulled so
        // the view point (88, 153 px, shifted to 7-bit fixed point) sits on the curve. Past the
        // last road point the loop ends with no change.
        if (viewY > foulLineEndY() && foulWallOffset(viewX, viewY) < 0) {
            int i = 0;
            while (i < foulWallCoeffs.length) {
                if (viewX >= foulWallPoints[i + 1][0]) {
                    i++;
                    continue;
                }
                cameraY = (foulWallCoeffs[i][0] * viewX >> 7) + foulWallCoeffs[i][1] >> 7;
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
            // outfieldWallPoints segment: 17408*4096/-52224 = -1365, rounded to -1376, stored as -43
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

    public static int outfieldWallOffset(int x, int y) {
        return distanceToCurve(x, y, outfieldWallPoints, outfieldWallCoeffs, false);
    }

    public static int standsOffset(int x, int y) {
        return distanceToCurve(x, y, standsPoints, standsCoeffs, false);
    }

    public static int foulWallOffset(int x, int y) {
        return -distanceToCurve(x, y, foulWallPoints, foulWallCoeffs, true);
    }

    private static int foulLineOffset(int x, int y) {
        // Picks between the two horizon segments by the middle point's x. No range check is made.
        if (x < foulLinePoints[1][0]) {
            return -(y - (x * foulLineCoeffs[0][0] >> 7) - foulLineCoeffs[0][1]);
        }
        return -(y - (x * foulLineCoeffs[1][0] >> 7) - foulLineCoeffs[1][1]);
    }

    // Index of the segment containing x; 0 or length when outside the ends within the vertical range
    public static int findSegment(int x, int y, int[][] points) {
        int horizon = foulLineEndY();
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
        // last point stops at length - 1, the last segment. With outfieldWallPoints, x = 60000 gives 2,
        // which uses the coefficients of the segment between points 1 and 2.
        for (segment = 0; segment < length - 1 && x >= points[segment][0]; segment++) {}
        return segment;
    }

    public static int[] wallNormal(int x, int y) {
        int[] normal = new int[2];
        int[][] slopes;
        int[][] points;
        if (y <= foulLineEndY()) {
            slopes = outfieldWallNormals;
            points = outfieldWallPoints;
        } else {
            slopes = foulWallNormals;
            points = foulWallPoints;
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

    public static int foulLineEndY() {
        return foulLinePoints[0][1];
    }

    public static int zoneAt(int x, int y) {
        if (foulLineOffset(x, y) >= 0) {
            if (outfieldWallOffset(x, y) >= 0) {
                return 127;
            }
            if (standsOffset(x, y) <= 0) {
                return 0;
            }
            return 3;
        }
        int offset = foulWallOffset(x, y);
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
            cachedRight = mapRight;
            ballCount3 = mapBottom;
        } else {
            if (cachedX != mapLeft) {
                // Moving right draws from just past the old right edge to the new one. Moving left
                // draws from the new left edge up to the tile before the old one.
                int colStart = (cachedX < mapLeft) ? cachedRight + 12 : mapLeft;
                int colEnd = (cachedX < mapLeft) ? mapRight : cachedX - 12;
                drawTileRegion(colStart, mapTop, colEnd, mapBottom);
                cachedX = mapLeft;
                cachedRight = mapRight;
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
                drawBufferPiece(g, srcX, srcY, w, h, 0, 0);
            } else {
                drawBufferPiece(g, srcX, srcY, w, h - bufBottom, 0, 0);
                drawBufferPiece(g, srcX, 0, w, bufBottom, 0, h - bufBottom);
            }
        } else if (bufBottom > srcY) {
            drawBufferPiece(g, srcX, srcY, w - bufRight, h, 0, 0);
            drawBufferPiece(g, 0, srcY, bufRight, h, w - bufRight, 0);
        } else {
            drawBufferPiece(g, srcX, srcY, w - bufRight, h - bufBottom, 0, 0);
            drawBufferPiece(g, srcX, 0, w - bufRight, bufBottom, 0, h - bufBottom);
            drawBufferPiece(g, 0, srcY, bufRight, h - bufBottom, w - bufRight, 0);
            drawBufferPiece(g, 0, 0, bufRight, bufBottom, w - bufRight, h - bufBottom);
        }

        // drawBufferPiece leaves the clip narrowed, so the shared graphics clip is put back to the
        // full 176 x 204 area.
        graphics.setClip(0, 0, 176, 204);
    }

    /**
     * Draws the whole buffer image offset so that (srcX, srcY) lands on (destX, destY). The clip
     * limits the result to the w x h target.
     */
    private static void drawBufferPiece(Graphics g, int srcX, int srcY, int w, int h, int destX, int destY) {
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
            fieldTileSprite.drawModule(g, tileValue, x, y, 1);
        } else {
            fieldTileSprite.drawModule(g, tileValue, x, y, 0);
        }
    }

    private static void initScene() {
        Sprite.setCacheLimit(2, 0);
        fieldTileSprite = loadAnimation(210, 0, false);
        fieldTileSprite.cacheMode = 2;
        fieldTileSprite.applyCacheMode();
        Sprite.setCacheLimit(2, 4 * 15);
        // Frames 0 to 59 each go through drawFrame once with no Graphics while sheetData still
        // exists. sheetData is released afterwards.
        for (int k = 0; k < 60; k++) {
            fieldTileSprite.drawModule(null, k, 0, 0, 0);
        }
        fieldTileSprite.sheetData = null;
    }

    private static int tileIndex(int i, int column) {
        // the right half of the field mirrors the left half
        if (column >= 53) {
            // Maps column c >= 53 to 104 - c. For example, 53 gives 51, 54 gives 50 and 104 gives
            // 0. Column 52 is the only one not repeated.
            column = 53 - (column - 51);
        }
        return i * 53 + column;
    }

    private static void loadPalette() {
        int[] colors = new int[2];
        colors[0] = 120 + uniformIds[0];
        colors[1] = 120 + uniformIds[1];
        int i = 0;
        int offset = 0;
        // Both resources are locked before the single syncResources call so that they load
        // together. Each is unlocked once its block has been copied.
        lockResource(colors[0]);
        lockResource(colors[1]);
        syncResources();
        for (i = 0; i < 2; i++, offset += 65) {
            byte[] res = (byte[]) assets[colors[i]];
            // Reads one int per 4 bytes, so each resource can hold at most 65 ints (260 bytes).
            for (int j = 0; j < res.length; j += 4) {
                teamPalettes[offset + j / 4] = readInt(res, j);
            }
            unlockResource(colors[i]);
        }

        // Blocks 2 and 4 become copies of block 0, and blocks 3 and 5 copies of block 1.
        System.arraycopy(teamPalettes, 0, teamPalettes, 130, 65);
        System.arraycopy(teamPalettes, 0, teamPalettes, 260, 65);
        System.arraycopy(teamPalettes, 65, teamPalettes, 195, 65);
        System.arraycopy(teamPalettes, 65, teamPalettes, 325, 65);
        // Entries 34 to 38 of blocks 2 and 3 receive the first five fixed values, and those of
        // blocks 4 and 5 the last five. This is the same offset redrawSprite patches.
        teamPalettes[164] = -10932204;
        teamPalettes[165] = -7187416;
        teamPalettes[166] = -7376821;
        teamPalettes[167] = -10141923;
        teamPalettes[168] = -11982575;
        teamPalettes[294] = -732488;
        teamPalettes[295] = -2449530;
        teamPalettes[296] = -7378338;
        teamPalettes[297] = -9811385;
        teamPalettes[298] = -11784406;
        teamPalettes[229] = -10932204;
        teamPalettes[230] = -7187416;
        teamPalettes[231] = -7376821;
        teamPalettes[232] = -10141923;
        teamPalettes[233] = -11982575;
        teamPalettes[359] = -732488;
        teamPalettes[360] = -2449530;
        teamPalettes[361] = -7378338;
        teamPalettes[362] = -9811385;
        teamPalettes[363] = -11784406;
    }

    /**
     * team must be 0 or 1. It selects a 65-entry block of teamPalettes and a five-value group of
     * newColors.
     */
    private static void redrawSprite(int team, int unit, int location) {
        if (!needsSpriteRedraw(team, unit, location)) {
            return;
        }

        short paletteVariant = unitStats[unit][16];
        int dataOffset = team * 65;
        int[] savedColors = null;
        // While the unit's stat 16 is positive, entries 34 to 38 of the team's block are swapped
        // for fixed values during render only.
        if (paletteVariant > 0) {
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
            int newColorOffset = team * 5;

            System.arraycopy(teamPalettes, dataOffset, savedColors, 0, 65);
            System.arraycopy(newColors, newColorOffset, teamPalettes, dataOffset + 3 + 31, 5);
        }

        sprites[location].buildCache(team, 0, -1, -1);

        if (paletteVariant > 0) {
            // The full block is restored after render and before finish, so later draws see the
            // loaded values again.
            System.arraycopy(savedColors, 0, teamPalettes, dataOffset, 65);
        }
        sprites[location].finishCache();
    }

    private static void redrawSpriteIfChanged(int team, int unit, int location) {
        if (!needsSpriteRedraw(team, unit, location)) {
            return;
        }
        redrawSprite(team, unit, location);
        // gc runs only after an actual redraw.
        System.gc();
    }

    private static boolean needsSpriteRedraw(int team, int unit, int location) {
        // Only locations 1 and 18 are skipped, and only when activeSpriteId equals team plus the
        // unit's stat 16. Every other location always redraws.
        if (location == 1 || location == 18) {
            if (activeSpriteId == team + unitStats[unit][16]) {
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
            if (Actor.ballHeight > 51 * 256) {
                // Example: slideOffset 15360 gives (120 - 102 + 51) / 5 = 13, so cameraY is -13.
                panelHeight += (Actor.ballHeight >> 7) - 102 + 51;
                panelHeight /= 5;
                cameraY = -panelHeight;
            } else if (firstRun) {
                // On the first run, the view jumps 4 pixels on steps 0, 2 and 4, which gives a
                // short shake.
                if (blinkCounter < 6 && ((blinkCounter & 0x1) == 0)) {
                    cameraY = -4;
                    panelHeight += 4;
                } else {
                    cameraY = 0;
                    panelHeight = 0;
                }
            } else {
                // The panel shrinks 2 pixels per step and reaches 0 at step 30.
                panelHeight += 60 - blinkCounter * 2;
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
                drawSkyBackground(graphics, 0, panelHeight - 60);
            }
        }

        if (!(screenMode == 1 || screenMode == 2 || screenMode == 3 || screenMode == 4)) {
            drawBackground(true);
            if (refreshPrevious) {
                drawInsetBackdrops();
            }
        }

        if (!(flag || needsRedraw)) {
            switchScreen(screenMode);
            clipToHeader(graphics);
            if (tier == 5) {
                drawStatsRow(graphics);
            } else {
                drawTopBar(graphics);
            }
            restorePreviousGraphics();
        }
        if (!needsRedraw) {
            drawBackground(true, 204 + panelHeight);
        } else if (gameState == 1 || gameState == 7 || gameState == 22) {
            drawBufferRegion(graphics, 0, 59, 176, 85 + 60, 0, panelHeight);
        } else {
            if (currentTeam.drawEnabled) {
                int x = currentTeam.side == 0 ? 0 : 85;
                drawBufferRegion(graphics, x, 59, 91, 85 + 60, 0, panelHeight);
            }

            if (awayTeam.drawEnabled) {
                int x = pitcherHand == 0 ? 56 : 75;
                drawBufferRegion(graphics, x, 67, 45, 58, 0, panelHeight);
            }

        }
        // State 22 always shows the message, whatever the other conditions.
        if ((awayTeam != null && canRedraw && awayTeam.state != 2 && gameState != 48 && gameState != 1) || gameState == 22) {
            drawScoreBanner(panelHeight);
        }

        if (!(flag || gameState == 9 || phase == 9 || gameState == 33 || phase == 33)) {
            drawRunnerInsets();
        }
        return panelHeight;
    }

    private static void resetScene() {
        System.gc();
        needsRedraw = false;
        setScreenMode(0);
        bannerType = 0;
        // The >> 7 drops the 7 low bits of the actor position before it is applied.
        setSpritePosition(awayTeam.attributes, awayTeam.posX >> 7, awayTeam.posY >> 7);
        cameraY = cameraX = 0;
        playAnimation(currentTeam.attributes, 1);
    }

    private static void setPanelsVisible(boolean visible) {
        awayTeam.drawEnabled = visible;
        awayTeam.updateEnabled = visible;
        // The state is set to 4 whether the panels are shown or hidden.
        awayTeam.state = 4;
        currentTeam.drawEnabled = visible;
        currentTeam.updateEnabled = visible;
    }

    private static void reloadGame() {
        resetAfterPlay();
        // Only ally slots 10 to 13 whose flag bit 8192 is set are cleared.
        for (int i = 10; i < 14; i++) {
            if (actorPool[i] != null && (actorPool[i].flags & 8192) != 0) {
                actorPool[i] = null;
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
        statIndex = 0;
    }

    private static void resetSelection() {
        needsRedraw = false;
        pickedRow = -1;
        cursor[0] = cursor[1] = 0;
        listOffsets[0] = listOffsets[1] = 0;
        listTops[0] = listTops[1] = 0;
        listBounds[0] = 1;
        focusColumn = 0;
    }

    /**
     * i selects the menu: 27 sends in a pinch hitter from benchHitters, 28 and -1 change the pitcher from
     * reliefPitchers, and any other value swaps a player. In mode -1 the selection is not committed
     * and the chosen reliever's slot gets the old pitcher.
     */
    private static void updateSubstitutionMenu(int i) {
        int isNew;
        int frameBottom = 181;
        if (!needsRedraw) {
            if (i != -1) {
                drawHud(false);
                if (!confirmOpen) {
                    drawLabeledSlot(graphics, 2, 16, 172, 175, 0, statusText, 1, true);
                    frameBottom = 173;
                }
                drawSoftKeys(131073, true);
            } else {
                paintScreen(131073);
            }

            if (!confirmOpen) {
                boolean pitchers;
                int x1;
                int top;
                int x2 = 142;
                int width;
                byte[] selected = null;
                if (i == 27) {
                    width = Math.max(drawPlayerList(7, 38, 80, new byte[]{lineups[0][battingSlots[0]]},
                            getString(12517412), false), drawSwapPanel(89, 38, 80,
                            benchHitters[0], 0));
                    x1 = 17;
                    top = 99;
                    pitchers = false;
                } else if (i == 28 || i == -1) {
                    selected = new byte[]{currentPitchers[0]};
                    if (i == -1) {
                        width = Math.max(drawPlayerList(7, 49, 80, selected, "", true),
                                drawSwapPanel(89, 49, 80, reliefPitchers[0], 0));
                        x1 = 17;
                        top = 101;
                    } else {
                        width = Math.max(drawPlayerList(7, 38, 80, selected, getString(12517411), true),
                                drawSwapPanel(89, 38, 80, reliefPitchers[0], 0));
                        x1 = 17;
                        top = 92;
                    }
                    pitchers = true;
                } else {
                    if (Actor.runnerCount > 0) {
                        short count = 0;
                        selected = new byte[Actor.runnerCount];
                        for (int slot = 10; slot < 14; slot++) {
                            if (actorPool[slot] != null) {
                                selected[count] = (byte) actorPool[slot].unitIndex;
                                count++;
                            }
                        }
                        listBounds[0] = count;
                    }
                    width = Math.max(
                            drawPlayerList(7, 38, 80, selected, getString(12517413), false),
                            drawSwapPanel(89, 38, 80, benchHitters[0], 0)
                    );
                    x1 = 18;
                    top = 99;
                    pitchers = false;
                }
                drawUnitInfo(x1, top, x2, width, pitchers);
                drawTitle(frameBottom);
                needsRedraw = true;
            }
        }

        if (confirmOpen) {
            int res;
            // A result of 0 means the dialog is still open. 1 accepts, and any other nonzero value
            // declines.
            if ((res = showDialogText(getString(12517389), getString(12517390) + getString(12517391), 116, i == -1 ? 2 : 1)) != 0) {
                if (res == 1) {
                    if (i == 27) {
                        // The entry at currentPlayer[0] + 9 is read before updatePlayer() and
                        // written back after it.
                        if ((isNew = userLineup[battingSlots[0] + 9]) == 1) {
                            resolveSlotPair(activeTeam, anchorY);
                            currentPitchers[0] = -1;
                        }

                        // The roster entry is read before popPathStep removes it from
                        // benchHitters[0].
                        lineups[0][battingSlots[0]] = benchHitters[0][cursor[1]];
                        userLineup[battingSlots[0]] = benchHitters[0][cursor[1]];
                        updatePlayer();
                        userLineup[battingSlots[0] + 9] = (byte) isNew;
                        ++unitStats[lineups[0][battingSlots[0]]][18];
                        benchHitters[0] = removeEntry(benchHitters, 0,
                                cursor[1]);

                        // The list may become null after popPathStep, so the limit is updated only
                        // while entries remain.
                        if (benchHitters[0] != null) {
                            listBounds[1] = (short) (byte) benchHitters[0].length;
                        }

                        phase = 35;
                        res = 4;
                    } else if (i == 28 || i == -1) {
                        if ((isNew = fieldPositionOf(1)) >= 0) {
                            lineups[0][isNew] = reliefPitchers[0][cursor[1]];
                            userLineup[isNew] = reliefPitchers[0][cursor[1]];
                        }

                        if (i != -1) {
                            resolveSlotPair(activeTeam, anchorY);
                            ++unitStats[reliefPitchers[0][cursor[1]]][18];
                        }

                        // With no current pitcher, the index with the highest stat 26 among the first
                        // nine is taken. Ties keep the first one.
                        if ((isNew = currentPitchers[0]) == -1) {
                            short temp = -1;
                            for (int player = 0; player < 9; ++player) {
                                if (temp < playerStats[player][26]) {
                                    temp = playerStats[player][26];
                                    isNew = player;
                                }
                            }
                        }
                        // Pitcher ids start at 11, so subtracting 11 gives the pitcher index. The id is
                        // read before the reliever is removed below.
                        short newType = currentPitchers[0] = (byte) (reliefPitchers[0][cursor[1]] - 11);
                        if (i != -1) {
                            pitchTableReady[0] = 0;
                            updateCell();
                            redrawSpriteIfChanged(activeTeam,
                                    playerStats[pitcherStatsRow][16], 0);
                            reliefPitchers[0] = removeEntry(reliefPitchers, 0, cursor[1]);
                            if (reliefPitchers[0] != null) {
                                listBounds[1] = (short) (byte) reliefPitchers[0].length;
                            }

                            actorPool[1].loadFielderStats(1);
                            // The new type gets one more than the previous type's stat 26, so it
                            // becomes the highest.
                            playerStats[0 + newType][26] = (short) (playerStats[0
                                    + isNew][26] + 1);
                        } else {
                            // In mode -1 the chosen slot receives the previous pitcher's id
                            // instead of being removed.
                            reliefPitchers[0][cursor[1]] = (byte) (11 + isNew);
                        }

                        phase = 35;
                        res = 5;
                    } else {
                        // find the cursor[0]-th occupied unit slot
                        int found = 0;
                        int slot;
                        for (slot = 10; slot < 14; slot++) {
                            if (actorPool[slot] != null) {
                                if (found == cursor[0]) {
                                    break;
                                }
                                found++;
                            }
                        }
                        // Gives a slot number from 1 to 4. It is stored in cutsceneType as the
                        // result, like 4 for a pinch hitter and 5 for a reliever.
                        int slotNumber = slot - 10 + 1;

                        int canSwap = 1;
                        // A unit with index 11 or more can only be swapped while an item list
                        // exists.
                        if (actorPool[slot].unitIndex >= 11) {
                            if (reliefPitchers == null || reliefPitchers[0] == null) {
                                canSwap = 0;
                            } else {
                                resolveSlotPair(activeTeam, anchorY);
                                currentPitchers[0] = -1;
                            }
                        }

                        if (canSwap != 0) {
                            lineups[0][actorPool[slot].battingSlot] = benchHitters[0][cursor[1]];
                            userLineup[battingSlots[0]] = benchHitters[0][cursor[1]];
                            actorPool[slot].unitIndex = benchHitters[0][cursor[1]];
                            actorPool[slot].setRunSpeed(unitStats[actorPool[slot].unitIndex][13]);
                            ++unitStats[actorPool[slot].unitIndex][18];
                            benchHitters[0] = removeEntry(benchHitters, 0,
                                    cursor[1]);
                            if (benchHitters[0] != null) {
                                listBounds[1] = (short) (byte) benchHitters[0].length;
                            }
                        }

                        bonusActive = true;
                        phase = 35;
                        res = slotNumber;
                    }

                    cutsceneType = res;
                    if (i != -1) {
                        resetGame();
                    }
                } else {
                    // Declining in tab 28 with no pitcher closes the dialog and keeps the current
                    // selection.
                    if (i == 28 && currentPitchers[0] == -1) {
                        confirmOpen = false;
                        needsRedraw = false;
                        return;
                    }
                }

                focusColumn = 0;
                cursor[0] = 0;
                // The -1 values mark that no entry is chosen in the right-hand list.
                cursor[1] = -1;
                listOffsets[0] = 0;
                listOffsets[1] = -1;
                listTops[1] = 0;
                pickedRow = -1;
                confirmOpen = false;
                needsRedraw = false;
                return;
            }
        } else {
            byte[][] list;
            handleScrollInput(false);

            // The first confirm press moves into the right-hand list. A press with an item already
            // picked clears the pick, and a press inside the right list opens the confirm dialog.
            if ((keyState & 0x410040) != 0) {
                list = (i == 28 || i == -1) ? reliefPitchers : benchHitters;
                if (list[0] != null) {
                    if (focusColumn == 1) {
                        bufferedKey = 0;
                        confirmOpen = true;
                    } else {
                        if (pickedRow == -1) {
                            focusColumn = 1;
                            cursor[1] = 0;
                            listOffsets[1] = 0;
                            isNew = cursor[0];
                        } else {
                            isNew = -1;
                        }
                        pickedRow = isNew;
                    }
                    // Clearing needsRedraw forces the menu to repaint on the next call.
                    needsRedraw = false;
                    return;
                }
            } else {
                if ((keyState & 0x8000) != 0) {
                    if (i == -1) {
                        setStates(topState, 72);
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
        if (tier == 5) {
            releaseMatch();
            clearSaveSlots(15, 15);
            setStates(2, 1);
        } else {
            if (tier >= 2) {
                if (gameState == 41) {
                    int winner, loser;
                    // A tie counts side 1 as the winner.
                    if (scores[0] > scores[1]) {
                        winner = 0;
                        loser = 1;
                    } else {
                        winner = 1;
                        loser = 0;
                    }
                    recordSlotStats(winner, loser);
                }

                recoverPitcherStamina();
                advanceAnimationFrames();
                saveConfig();
                recordCell();
                userLineup = null;
                if (tier >= 3) {
                    flagsB = flagsA = (tier == 4 ? 14 : 8);
                    clearSaveSlots(flagsA, flagsB);
                    savePlayoffBracket();
                    saveSlots();
                    flag = advanceBoard();
                } else {
                    flagsA = 8;
                    flagsB = 8;
                    clearSaveSlots(flagsA, flagsB);
                    saveSchedule();
                    savePageStates();
                    saveCounters();
                    flag = advanceIfSolved();
                }

                releaseMatch();
                // saveConfig runs again only when the board advanced.
                if (flag) {
                    saveConfig();
                    subState = 24;
                } else {
                    buildMenu();
                    subState = 43;
                }
            } else {
                if (tier == 1) {
                    clearSaveSlots(3, 3);
                }
                releaseMatch();
                setStates(2, 1);
            }
        }

        // This resource is released on every branch above.
        unlockResource(67 + 120);
        syncResources();
    }

    private static void releaseMatch() {
        indexArrayC = null;
        sprites[13] = null;
        layoutRects = (int[][]) null;
        freeSprites();
        unlockResource(216);
        unlockResource(215);
        unlockResource(188);
        unloadMatch(true);
        releaseArrays();
    }

    private static void loadPathLayer(int i) {
        indexArrayC = createEntry(94 + 120, 13);
        // sprites[13] must be set; releaseMatch sets it to null.
        sprites[13].buildCache(0, 0, -1, -1);
        sprites[13].finishCache();
        setSpritePosition(indexArrayC, 72 + 16, 15 + 4);
        queueAnimation(indexArrayC, i, false);
    }

    /**
     * Shows or hides the batting side: every runner in slots 10 to 13 that has not been taken off
     * the field (flag bit 8192). resetSprites does the same for the fielders in slots 1 to 9.
     */
    private static void setActorsVisible(boolean visible) {
        for (int i = 10; i < 14; i++) {
            if (actorPool[i] != null && (actorPool[i].flags & 8192) == 0) {
                actorPool[i].drawEnabled = visible;
                actorPool[i].updateEnabled = visible;
            }
        }
    }

    /**
     * Starts or stops the runners' updates (updateEnabled) and leaves them drawn. The foul ball
     * (finishTurn) stops them before it puts them back on their bases.
     */
    private static void setActorsEnabled(boolean enabled) {
        for (int i = 10; i < 14; i++) {
            if (actorPool[i] != null && (actorPool[i].flags & 8192) == 0) {
                actorPool[i].updateEnabled = enabled;
            }
        }
    }

    /**
     * Draws the results screen.
     */
    private static void drawResults() {
        // The tally phase runs below 90. From there on, the panel opens and waits for input.
        if (blinkCounter >= 90) {
            // From tier 3, finalMatchPoint bit 1 applies when side 0 leads and bit 2 when side 1 leads.
            // Either one sends the round to state 40 instead of the results. Equal scores never
            // match.
            if (tier >= 3 && (((finalMatchPoint & 1) != 0 && scores[0] > scores[1]) || ((finalMatchPoint & 2) != 0 && scores[1] > scores[0]))) {
                resetRound(40);
                return;
            }

            // Open the panel from the centre outwards
            if (++stepCount > 10) {
                graphics.setClip(0, 0, 0 + 176, 0 + 204);
            } else {
                graphics.setClip(0, 102 - 10 * stepCount, 176, 21 * stepCount);
            }

            drawEndScreen(gameState == 13);

            if (stepCount > 10) {
                updateAndDrawSprite(indexArrayC, graphics);
            }

            // Handle input or auto-advance
            if ((blinkCounter > 230) || ((isAnimationDone(indexArrayC)) && (keyState != 0))) {
                setTextMetrics(-2, 3, 9);
                drawText(getString(12189696), 88, (65 + 128), 2, 1, graphics);

                // The first qualifying frame only shows the prompt and jumps to 232. The next
                // frame records stats and leaves for state 57, so stats are recorded once.
                if (blinkCounter <= 231) {
                    blinkCounter = 232;
                } else {
                    // Record the result for the winning and the losing side
                    if (tier != 5) {
                        // On equal scores side 1 counts as winner and side 0 as loser.
                        int winner = (scores[0] > scores[1]) ? 0 : 1;
                        int loser = (scores[0] > scores[1]) ? 1 : 0;
                        recordSlotStats(winner, loser);
                    }

                    setState(57);
                }
            } else {
                if (isAnimationDone(indexArrayC)) {
                    // The prompt is visible for 4 frames of every 8.
                    if ((blinkCounter & 7) < 4) {
                        drawText(getString(12255282), 88, (65 + 128), 2, 1, graphics);
                    }
                }
            }
        } else if (tier != 5) {
            drawText("FINAL SCORE", 88, 34, 2, 1, graphics);

            if (blinkCounter >= 30) {
                drawEntry(bonusB, 62);
            }

            if (blinkCounter >= 60) {
                drawEntry(bonusA, 133);
            }
        }
    }

    /**
     * Draws the end screen background and the best performer's line.
     */
    private static void drawEndScreen(boolean altBackground) {
        if (gameState == 25) {
            return;
        }

        Image image = (Image) assets[(altBackground ? 216 : 215)];

        graphics.setColor(333660);
        graphics.fillRect(0, 0, 0 + 176, 0 + 204);
        graphics.drawImage(image, 88, 102, 3);

        if (tier == 5) {
            return;
        }

        image.getHeight();

        setTextMetrics(-2, 3, 10);

        int i = 0;
        int j;
        int best = 0;

        // The 40 unit rows score twice the sum of columns 20 to 25. Because comparisons are
        // strict, ties keep the earlier row, and if nothing scores above 0 row 0 is shown.
        for (j = 0; j < 40; j++) {
            int v = (unitStats[j][21] + unitStats[j][22] + unitStats[j][23] + unitStats[j][24] + unitStats[j][20] + unitStats[j][25]) << 1;

            if (v > best) {
                best = v;
                i = j;
            }
        }

        // The 18 player rows score column 20 plus twice column 23 minus twice column 21. A winner
        // here is stored as 40 + row.
        for (j = 0; j < 18; j++) {
            int v = playerStats[j][20] + (playerStats[j][23] << 1) - (playerStats[j][21] << 1);

            if (v > best) {
                best = v;
                i = 40 + j;
            }
        }

        String text = getString(12320769);

        if (i < 40) {
            // Units 0 to 19 belong to team 0 and units 20 to 39 to team 1.
            int t = i / 20;
            int w = 0;

            for (j = 21; j <= 24; j++) {
                w += unitStats[i][j];
            }

            text = new StringBuffer().append(text).append(labels[i]).append(", ").append(labelTable[t]).append("|").append(w).append("/").append(unitStats[i][19]).append(" ").append(unitStats[i][20]).append(getString(12320772)).append(" ").append(unitStats[i][24]).append(getString(12320770)).append(" ").append(unitStats[i][25]).append(getString(12320771)).append(" ").append(unitStats[i][28]).append(getString(12320773)).toString();
        } else {
            i -= 40;

            // Players come 9 per team, and the label index is 11 + 20 * team + row % 9. For
            // example, row 12 gives team 1 and label 34.
            int t = i / 9;
            int k = 11 + 20 * (i / 9) + i % 9;
            text = new StringBuffer().append(text).append(labels[k]).append(", ").append(labelTable[t]).append("|").append(playerStats[i][20]).append(" ").append(getString(12320774)).append(" ").append(playerStats[i][21]).append(" ").append(getString(12320772)).append(" ").append(playerStats[i][23]).append(" ").append(getString(12320775)).toString();
        }

        drawTextAligned(text, 88, (65 + 105), 2, 1, true);

        needsRedraw = true;
    }

    /**
     * Switches to the given state and restarts the state timer.
     */
    private static void resetRound(int state) {
        setState(state);
        blinkCounter = 0;
        needsRedraw = false;
    }

    /**
     * Updates the camera position, scrolls the view and draws it.
     * Positions are kept in 1/128 pixel units.
     */
    private static void updateCamera(int x, int y) {
        // Pixels are shifted into 1/128 units, e.g. 10 px becomes 1280.
        int scrollX = x << 7;
        int scrollY = y << 7;

        int targetX;
        int targetY;

        if (currentTarget != null) {
            // When the camera steps run out, tracking passes to currentTarget and the saved offset
            // is restored.
            if (cameraSteps == 0) {
                focusedActor = currentTarget;
                cameraOffsetX = pendingOffsetX;
                cameraOffsetY = pendingOffsetY;
                currentTarget = null;
                targetX = focusedActor.posX;
                targetY = focusedActor.posY;
            } else if (!cameraFollow) {
                targetX = activeX;
                targetY = activeY;
            } else {
                targetX = focusedActor.posX;
                targetY = focusedActor.posY;
            }
        } else if (summaryShown && focusedActor == selectedActor) {
            // In the summary, y is pinned at 46080 unless the actor is more than 68 units above
            // that line (posY below 46012).
            targetX = focusedActor.posX;
            targetY = 46080;

            if (46080 - focusedActor.posY > 68) {
                targetY = focusedActor.posY;
            }
        } else {
            targetX = focusedActor.posX;
            targetY = focusedActor.posY;
        }

        int viewX;
        int viewY;

        if (!summaryShown && gameState == 3) {
            if (cameraSteps-- > 0) {
                cameraOffsetX -= cameraStepX;
                cameraOffsetY -= cameraStepY;
            }

            viewX = targetX - cameraOffsetX;
            viewY = targetY - cameraOffsetY;

            if ((selectedActor.flags & 0x100) == 0) {
                // Until the bounded area has been entered, the region test uses the current view
                // origin instead of the actor target.
                if (!clearFlag) {
                    targetX = cameraX << 7;
                    targetY = cameraY << 7;
                }

                // Keep the view inside the bounded area while it is in range
                if (targetX >= 45312 && targetX + 176 <= 115968 && targetY >= 32640 && targetY + 204 <= 65280) {
                    clearFlag = true;

                    // The view is clamped so its full width stays inside: 176 px is 22528
                    // sub-units, so the largest left edge is 115968 - 22528 = 93440. Likewise 204
                    // px is 26112, giving the largest top of 65280 - 26112 = 39168.
                    if (viewX < 45312) {
                        viewX = 45312;
                    } else if (viewX + 22528 > 115968) {
                        viewX = 93440;
                    }

                    if (viewY < 32640) {
                        viewY = 32640;
                    } else if (viewY + 26112 > 65280) {
                        viewY = 39168;
                    }
                } else if (clearFlag) {
                    clearFlag = false;

                    if (currentTarget != null) {
                        focusedActor = currentTarget;
                        cameraOffsetX = pendingOffsetX;
                        cameraOffsetY = pendingOffsetY;
                        currentTarget = null;
                        cameraSteps = 0;
                        viewX = focusedActor.posX - cameraOffsetX;
                        viewY = focusedActor.posY - cameraOffsetY;
                    }
                }
            }
        } else {
            // Smooth camera interpolation
            if (summaryShown && isDialogOpen && cameraSteps-- > 0) {
                // This uses the current clip origin plus one fixed step, so cameraStep is not
                // accumulated here.
                viewX = (cameraX << 7) + cameraStepX;
                viewY = (cameraY << 7) + cameraStepY;
            } else {
                if (((selectedActor.flags & 0x100) == 0) || isDialogOpen) {
                    if (cameraSteps-- > 0) {
                        cameraOffsetX -= cameraStepX;
                        cameraOffsetY -= cameraStepY;
                        scrollX = cameraOffsetX;
                        scrollY = cameraOffsetY;
                    }
                } else {
                    scrollX = cameraOffsetX;
                    scrollY = cameraOffsetY;
                }

                viewX = targetX - scrollX;
                viewY = targetY - scrollY;
            }
        }

        // Don't scroll while the tracked actor is heading into certain areas
        boolean blocked = false;

        if (!isDialogOpen && focusedActor == selectedActor) {
            // This looks four frames ahead along the velocity. A zone result of 0 or 1 freezes
            // scrolling.
            int z = zoneAt(selectedActor.posX + (selectedActor.velX << 2), selectedActor.posY + (selectedActor.velY << 2));

            if ((z == 1) || (z == 0)) {
                blocked = true;
            }
        }

        // Scrolling also goes ahead in the summary dialog outside tier 5, even when blocked.
        if (!blocked || ((isDialogOpen && summaryShown) && (tier != 5))) {
            clampScroll(viewX >> 7, viewY >> 7);
        }

        drawScrolledView(graphics, 0 + 176, 0 + 204);
    }

    /**
     * Reloads the current level state.
     */
    private static void resetAfterPlay() {
        prepareReload();

        markSprites(true, true);

        setPanelsVisible(true);
        messagePlaying = false;
        dirty2 = false;

        playAnimation(awayTeam.attributes, 1);
        hideActors();

        System.gc();
    }

    /**
     * Resets actors and round state.
     */
    private static void resetState(boolean clearSlots) {
        System.gc();

        awayTeam.updateEnabled = awayTeam.drawEnabled = false;
        currentTeam.updateEnabled = currentTeam.drawEnabled = false;

        selectedActor.setSize(4);

        landMarkerColor = -1;

        resetSprites(true);

        setActorsVisible(true);
        paused = false;
        blinkCounter = 0;
        needsRedraw = false;
        cachedHeaderColor = 0;
        clearFlag = false;
        countdown = Integer.MAX_VALUE;

        // cellCount is the panel x and is only ever 10 or 129. A panel already on the right stays
        // there.
        if (cellCount != 129) {
            cellCount = 10;
        }

        Actor.cooldownTicks = 0;

        if (clearSlots) {
            clearActiveSlots();
        }

        // In tier 5 the play field is reset only in states 3 and 11.
        if ((tier != 5) || ((gameState == 3) || (gameState == 11))) {
            resetPlayField();
        }

        lastAction = 0;
        pitcherHand = 14;
    }

    /**
     * Draws an edge arrow pointing at the given unit when it is off screen.
     */
    private static void drawPointer(int index) {
        // pointerDrawn ends true only on frames where a pointer was drawn.
        pointerDrawn = false;

        if ((actorPool[index] != null) && !actorPool[index].isOnScreen()) {
            int h = 0;
            int v = 0;
            int w = 0;
            int u = 0;
            int x, y;
            int d = 4;

            // Unit 0 with flag bit 1 set points at the cursor position instead of the unit.
            if (((index == 0) && ((actorPool[index].flags & 1) != 0))) {
                x = Actor.catchX >> 7;
                y = Actor.catchY >> 7;
            } else {
                x = actorPool[index].posX >> 7;
                y = actorPool[index].posY >> 7;
            }

            // Check screen bounds
            if ((x - cameraX) > 171) {
                u = 1;
            } else if ((x - cameraX) < 5) {
                v = 1;
            }

            if ((y - cameraY) > 183) {
                w = 1;
            } else if ((y - cameraY) < 5) {
                h = 1;
            }

            // Calculate position and direction
            if (h != 0) {
                y = 5;

                if (u != 0) {
                    x = (0 + 176) - sprites[6].getModuleWidth(3) - 5;
                    d = 3;
                } else if (v != 0) {
                    x = 5;
                    d = 7;
                } else {
                    x -= cameraX + (sprites[6].getModuleWidth(0) >> 1);
                    d = 4;
                }
            } else if (w != 0) {
                if (u != 0) {
                    x = (0 + 176) - sprites[6].getModuleWidth(2) - 5;
                    d = 6;
                    // This keeps the arrow 16 px above the bottom edge: 204 - frame height - 5 - 5
                    // - 6.
                    y = ((((204) - sprites[6].getModuleHeight(2)) - 5) - 5) - 6;
                } else if (v != 0) {
                    x = 5;
                    d = 2;
                    y = ((((204) - sprites[6].getModuleHeight(2)) - 5) - 5) - 6;
                } else {
                    x -= cameraX + (sprites[6].getModuleWidth(0) >> 1);
                    d = 0;
                    y = ((((204) - sprites[6].getModuleHeight(0)) - 5) - 5) - 6;
                }
            } else if (u != 0) {
                x = (0 + 176) - sprites[6].getModuleWidth(1) - 5;
                d = 5;
                y -= cameraY + (sprites[6].getModuleHeight(1) >> 1);
            } else if (v != 0) {
                x = 5;
                d = 1;
                y -= cameraY + (sprites[6].getModuleHeight(1) >> 1);
            }

            // Draw pointer
            sprites[6].drawModule(graphics, d & 3, x, y, d > 3 ? (d == 4 ? 2 : 1) : 0);
            pointerDrawn = true;
        }
    }

    /**
     * Draws Selector (shot/position indicator).
     */
    private static void drawSelector() {
        if ((gameState == 3) || (gameState == 11 || gameState == 4)) {
            boolean showDigits;

            // Switch the panel between its two horizontal positions
            if (focusedActor.attributes[3] > 127) {
                if (cellCount == 10) {
                    if (focusedActor.attributes[2] < 69) {
                        cellCount = 129;
                    }
                } else if (focusedActor.attributes[2] > 119) {
                    cellCount = 10;
                }
            }

            graphics.setClip(0, 0, 0 + 176, 0 + 204);
            // The left half is drawn as is and the right half mirrors the same 25x50 region
            // (transform 2, anchor 20 = TOP|LEFT). The halves overlap by one pixel.
            graphics.drawImage((Image) assets[25], cellCount - 5, 137, 20);
            graphics.drawRegion((Image) assets[25], 0, 0, 25, 50, 2, cellCount - 5 + 25 - 1, 137, 20);

            // Draw teammate indicators
            for (int i = 10; i < 14; i++) {
                if ((actorPool[i] != null) && actorPool[i].drawEnabled && ((actorPool[i].flags & 8192) == 0)) {
                    graphics.setClip(0, 0, 0 + 176, 0 + 204);

                    // This mini-map scaling maps 32768 sub-units (256 px) to 23 px across and 70
                    // px down, measured from the origin 52992, 39040.
                    int x = cellCount + (((actorPool[i].posX - 52992) * 23) >> 15);
                    int y = 142 + (((actorPool[i].posY - 39040) * 70) >> 15);

                    // Draw direction arrow
                    int frame = 0;

                    // Level 1 gives frame 3 when the target level is also 1 and frame 1 otherwise.
                    // Level 2 gives frame 0 or 2. Level 3 gives frame 1 or 3.
                    switch (actorPool[i].currentBase) {
                        case 1: {
                            frame = (actorPool[i].targetBase == 1) ? 3 : 1;
                            break;
                        }
                        case 2: {
                            if (actorPool[i].targetBase != 2) {
                                frame = 2;
                            }
                            break;
                        }
                        case 3: {
                            frame = (actorPool[i].targetBase == 3) ? 1 : 3;
                            break;
                        }
                        default:
                            break;
                    }

                    setSpritePosition(arrowImage, x, y);
                    drawSprite(arrowImage, frame, false, graphics);

                    // Draw indicator based on the marker type
                    int j = -1;

                    // Marker 2 draws icon 0, marker 4 icon 1, any other nonzero marker icon 2, and
                    // zero draws nothing.
                    if (actorPool[i].rank != 0) {
                        j = 2;

                        if (actorPool[i].rank == 2) {
                            j = 0;
                        }
                        else if (actorPool[i].rank == 4) {
                            j = 1;
                        }
                    }

                    if (j != -1) {
                        sprites[7].drawModule(graphics, j, x - 1, y - 2, 0);
                    }
                }
            }

            // Draw control symbols
            if (!summaryShown) {
                // Digits are hidden on frames 5 to 9 of every 10, but only while a selection
                // exists. Only the digit matching lastAction blinks.
                showDigits = (((blinkCounter % 10) >= 5) && (findFocusedSprite() != null)) ? false : true;

                if ((lastAction != 3) || ((lastAction == 3) && showDigits)) {
                    // The digits sit like a keypad cross: 4 left, 2 top, 6 right, 8 bottom.
                    drawText("4", cellCount - 3, 20 + 137, 2, 0, graphics);
                }

                if ((lastAction != 2) || ((lastAction == 2) && showDigits)) {
                    drawText("2", cellCount + 16, 2 + 137, 2, 0, graphics);
                }

                if ((lastAction != 1) || ((lastAction == 1) && showDigits)) {
                    drawText("6", cellCount + 36, 20 + 137, 2, 0, graphics);
                }

                if ((lastAction != 4) || ((lastAction == 4) && showDigits)) {
                    drawText("8", cellCount + 16, 39 + 137, 2, 0, graphics);
                }
            }
        }
    }

    /**
     * Puts the idle units in the given index range into their starting animation.
     */
    private static void initSprites(int startIndex, int endIndex) {
        // endIndex is inclusive, and only units in state 0 are changed.
        for (int i = startIndex; i <= endIndex; i++) {
            if (actorPool[i].state == 0) {
                actorPool[i].flags = 16;
                actorPool[i].state = 3;
                actorPool[i].controlMode = 1;
                setSpritePosition(actorPool[i].attributes, (actorPool[i].posX >> 7) - cameraX, (actorPool[i].posY >> 7) - cameraY);
                rewindAnimation(actorPool[i].attributes);
                actorPool[i].attributes[5] = 8;
                actorPool[i].padDirection = 5;

                if (actorPool[i].type == 2) {
                  actorPool[i].attributes[5] = 12;
                  actorPool[i].padDirection = 2;
                }
            }
        }
    }

    /**
     * Resets entity sprites to initial positions and states.
     */
    private static void resetSprites(boolean enabled) {
        int i;

        if (tier == 5) {
            return;
        }

        // Positions are given in half pixels shifted by 6, e.g. 1260 << 6 = 80640. They match the
        // spawn coordinates in load step 24.
        actorPool[1].posX =  1260 <<  6;
        actorPool[1].posY =   748 <<  6;
        actorPool[2].posX =  1260 <<  6;
        actorPool[2].posY =   970 <<  6;

        if ((gameState == 2) && (selectedActor.velY < 0)) {
            // 36 << 6 is 2304 sub-units, so unit 2 moves 18 px up.
            actorPool[2].posY -= 36 << 6;
        }

        actorPool[3].posX =          (1632 <<  6);
        actorPool[3].posY =          ( 696 <<  6);
        actorPool[4].posX =          (1464 <<  6);
        actorPool[4].posY =          ( 624 <<  6);
        actorPool[6].posX =          (1152 <<  6);
        actorPool[6].posY =          ( 624 <<  6);
        actorPool[5].posX =          ( 864 <<  6);
        actorPool[5].posY =          ( 716 <<  6);
        actorPool[7].posX =          ( 610 <<  6);
        actorPool[7].posY =          ( 394 <<  6);
        actorPool[8].posX =          (1258 <<  6);
        actorPool[8].posY =          ( 304 <<  6);
        actorPool[9].posX =          (1914 <<  6);
        actorPool[9].posY =          ( 394 <<  6);

        // Only units 1 to 9 are reset, and all of them must exist.
        for (i = 1; i <= 9; i++) {
            actorPool[i].updateEnabled = enabled;
            actorPool[i].drawEnabled = enabled;
            actorPool[i].state = 0;
            actorPool[i].flags = 16;
        }

        clearFieldersReady();
    }

    /**
     * Runs one step of the level loading sequence and draws its progress bar.
     */
    private static void processLoadStep() {
        // When resuming (subState 14), restoreState(false) runs once on the first call.
        if (blinkCounter == 0 && subState == 14) {
            restoreState(false);
        }

        if (restartPending) {
            playEffect(11, true);
            graphics.drawImage(backgroundImage, 0, 0, 20);
            restartPending = false;
        }

        if (!drawIntro()) {
            return;
        }

        // drawBarGauge reads blinkCounter, so it is lowered by 20 for the call and restored. Step
        // n runs at blinkCounter 20 + n, and this method never advances it.
        int count = blinkCounter;
        blinkCounter -= 20;
        drawBarGauge(196, 29, 12189696, false);
        blinkCounter = count;
        count -= 20;
        System.gc();

        // Each case returns after its own work, so one call performs at most one step. Steps 26
        // and 27 do nothing.
        switch (count) {
            case 0:     Sprite.setCacheLimit(0, 0);
                        initSession();
                        lockResource(187);
                        syncResources();
                        return;
            case 1:     if (subState == 14) {
                            restoreState(true);
                        } else {
                            boolean w = (benchHitters == null && reliefPitchers == null);
                            loadMatchTeams(w);
                        }

                        if (userLineup == null) {
                            initSymbols();
                        }

                        // This needs at least 9 entries in both userLineup and lineups[0].
                        System.arraycopy(userLineup, 0, lineups[0], 0, 9);

                        if (subState != 14) {
                            countTeamSlots();
                        }

                        teamEmblem = loadAnimation(31, 0, false);
                        return;
            case 2:     currentTeam = new Actor(14, 4480, 17792, 0, 0, false, false);
                        sprites[1] = loadAnimation(5, anchorY, true);
                        return;
            case 3:     sprites[1].buildCache(anchorY, 0, -1, -1);
                        return;
            case 4:     return;
            case 5:     return;
            case 6:     sprites[1].finishCache();
                        System.gc();
                        return;
            case 7:     updatePlayer();
                        return;
            case 8:     sprites[3] = loadAnimation(11, activeTeam, true);
                        return;
            case 9:     sprites[3].buildCache(activeTeam, 0, -1, -1);
                        sprites[3].finishCache();
                        return;
            case 10:    sprites[0] = loadAnimation(35, activeTeam, true);
                        return;
            case 11:    redrawSprite(activeTeam, playerStats[pitcherStatsRow][16], 0);
                        return;
            case 12:    sprites[4] = loadAnimation(38, anchorY, true);
                        return;
            case 13:    sprites[4].buildCache(anchorY, 0, -1, -1);
                        sprites[4].finishCache();
                        return;
            case 14:    cursorPixels = buildEntry(-1, 16, false);
                        sprites[16] = loadAnimation(18, anchorY, true);
                        return;
            case 15:    sprites[16].buildCache(anchorY, 0, -1, -1);
                        sprites[16].finishCache();
                        return;
            case 16:    messageAnim = createEntry(7, 10);
                        sprites[10].buildCache(0, 0, -1, -1);
                        sprites[10].finishCache();
                        return;
            case 17:    umpireAnim = createEntry(10, 8);
                        sprites[8].buildCache(0, 0, -1, -1);
                        sprites[8].finishCache();
                        return;
            case 18:    flagsArray = createEntry(32, 9);
                        sprites[9].buildCache(0, 0, -1, -1);
                        sprites[9].finishCache();
                        return;
            case 19:    sprites[6] = loadAnimation(1, 0, true);
                        // The runner arrows of drawSelector (frames 0..3, as the pointer's), which
                        // unloadMatch releases with the entries of steps 17, 18 and 20.
                        arrowImage = buildEntry(-1, 6, false);
                        sprites[6].buildCache(0, 0, -1, -1);
                        sprites[6].finishCache();
                        return;
            case 20:    colBuffer = createEntry(17, 11);
                        sprites[11].buildCache(0, 0, -1, -1);
                        sprites[11].finishCache();
                        return;
            case 21:    lockResource(26);
                        syncResources();
                        backLayer = loadAnimation(9, 0, true);
                        backLayer.buildCache(0, 0, -1, -1);
                        backLayer.finishCache();
                        return;
            case 22:    lockResource(25);
                        syncResources();
                        return;
            case 23:    lockResource(193);
                        syncResources();
                        return;
            case 24:    new Actor(1, 80640, 47872, 0, 2560, false, false);
                        new Actor(2, 80640, 62080, 0, 2560, false, false);
                        new Actor(3, 104448, 44544, 0, 2560, false, false);
                        new Actor(4, 93696, 39936, 0, 2560, false, false);
                        new Actor(5, 55296, 45824, 0, 2560, false, false);
                        new Actor(6, 73728, 39936, 0, 2560, false, false);
                        new Actor(7, 39040, 25216, 0, 2560, false, false);
                        new Actor(8, 80512, 19456, 0, 2560, false, false);
                        new Actor(9, 122496, 25216, 0, 2560, false, false);
                        awayTeam = new Actor(15, 12288, 16000, 0, 0, false, false);
                        return;
            case 25:    scoreArrayA = newEntry();
                        setSpriteIndex(scoreArrayA, 4);
                        scoreArrayB = newEntry();
                        setSpriteIndex(scoreArrayB, 4);
                        return;
            case 28:    releaseResources();
                        return;
            case 29:    return;
            // When resuming, up to 3 slot actors are rebuilt. slotUnits[i] then changes from a
            // unit index (-1 for empty) to the actor's slot, or 0 for empty.
            case 30:    if (subState == 14) {
                            int j;

                            for (int i = 0; i < 3; i++) {
                                if (runnersOnBase[i] != -1) {
                                    Actor actor = new Actor(10, 0, 0, 1 + i, 0, true, true);
                                    actor.unitIndex = runnersOnBase[i];
                                    actor.setRunSpeed(unitStats[runnersOnBase[i]][13]);
                                    actor.flags = 4;
                                    actor.state = 3;
                                    j = actor.slot;
                                } else {
                                    j = 0;
                                }

                                runnersOnBase[i] = (byte) j;
                            }
                        } else {
                            // For a new game, team 0 uses player rows 0 to 8 and team 1 rows 9 to
                            // 17.
                            playerStats[0 + currentPitchers[0]][26] = 1;
                            playerStats[9 + currentPitchers[1]][26] = 1;
                        }

                        setState(53);
                        resetInputFlags();
                        gameDecided = false;
                        running = true;
                        needsRedraw = false;
                        blinkCounter = 0;
                        // Setting subState to 17 stops the resume branches from running again.
                        subState = 17;
                        Sprite.resetCacheCounts();
                        Sprite.setCacheLimit(0, 36);
                        break;
            default:    break;
        }
    }

    public static void startGame() {
        if (summaryShown) {
            int leadBase;
            // Skips the summary start when 10 steps or fewer remain or no unit is ready. In that
            // case setState(3) is not reached.
            if (stepCount - blinkCounter <= 10 || (leadBase = leadRunnerBase()) == 0) {
                return;
            }
            resetState(false);
            actorPool[1].holdsBall = true;
            selectedActor.posX = actorPool[1].posX;
            selectedActor.posY = actorPool[1].posY;
            initSprites(1, 9);
            countdownTicks = -1;
            setUnitBounds(true);
            actorPool[1].throwToBase(leadBase);
            focusedActor = selectedActor;
        } else {
            // Without one of the three start keys nothing changes, so this is polled until a key
            // arrives.
            if ((keyState & 6144 | keyState & 1) == 0) {
                return;
            }
            resetState(false);
            setUnitBounds(true);
            initSprites(1, 9);
            countdownTicks = -1;
            clearFieldersReady();
            actorPool[1].holdsBall = true;
            selectedActor.posX = actorPool[1].posX;
            selectedActor.posY = actorPool[1].posY;
            selectedActor.updateEnabled = true;
            Actor.throwPower = 120;
            // Each key aims unit 1 at the spawn point that createActor uses for the same rank. For
            // example, 108288,48256 is the rank 1 spawn and goes with throwToBase(1).
            if ((keyState & 2048) != 0) {
                actorPool[1].directionTo(108288, 48256);
                actorPool[1].throwToBase(1);
                actorPool[1].attributes[7] = 4;
            } else if ((keyState & 1) != 0) {
                actorPool[1].directionTo(80640, 39040);
                actorPool[1].throwToBase(2);
            } else {
                actorPool[1].directionTo(80640, 57600);
                actorPool[1].throwToBase(3);
            }

            // Units 10 to 13 that have bit 8 or bit 16 set get bit 2048 as well.
            for (int i = 10; i < 14; ++i) {
                if (actorPool[i] != null && (actorPool[i].flags & 24) != 0) {
                    actorPool[i].flags |= 2048;
                }
            }

            setAnimState(actorPool[1].attributes, actorPool[1].attributes[6], 2, 0, false);
            queueAnimation(actorPool[1].attributes, -1, false);
            statIndex = 0;
            moveCameraTo(0, 0, selectedActor, false);
            cameraSteps = 0;
            updateCamera(88, 102);
        }
        setState(3);
    }

    /**
     * Ranks 1 to 3 are laid out on the stage again and a rank 4 unit is removed. Missing ranks are
     * skipped.
     */
    private static void refreshSlots() {
        Actor onFirst = runnerOnBase(1, null);
        if (onFirst != null) {
            onFirst.placeOnBase(1);
        }

        Actor onSecond = runnerOnBase(2, null);
        if (onSecond != null) {
            onSecond.placeOnBase(2);
        }

        Actor onThird = runnerOnBase(3, null);
        if (onThird != null) {
            onThird.placeOnBase(3);
        }

        Actor atHome = runnerOnBase(4, null);
        if (atHome != null) {
            removeActor(4);
        }
    }

    /**
     * A unit is created only when no unit of that rank exists, so repeated calls never duplicate a
     * rank. Any other slotType does nothing.
     */
    private static void createActor(int slotType) {
        Actor newActor;
        if (slotType == 1 && runnerOnBase(1, null) == null) {
            newActor = new Actor(10, 108288, 48256, 0, 0, true, true);
            newActor.currentBase = 1;
            newActor.targetBase = 2;
            newActor.state = 3;
            newActor.flags = 4;
            newActor.runSpeed = 372;
            newActor.stealChance = 0;
            newActor.unitIndex = 11;
            newActor.rank = 2;
            newActor.angle = 128;
            newActor.updateSprite();
        } else if (slotType == 2 && runnerOnBase(2, null) == null) {
            newActor = new Actor(10, 80640, 39040, 0, 0, true, true);
            newActor.currentBase = 2;
            newActor.targetBase = 3;
            newActor.state = 3;
            newActor.flags = 4;
            newActor.runSpeed = 376;
            newActor.stealChance = 0;
            newActor.unitIndex = 2;
            newActor.rank = 4;
            newActor.angle = 256;
            newActor.updateSprite();
        } else if (slotType == 3 && runnerOnBase(3, null) == null) {
            newActor = new Actor(10, 52992, 48256, 0, 0, true, true);
            newActor.currentBase = 3;
            newActor.targetBase = 4;
            newActor.state = 3;
            newActor.flags = 4;
            newActor.runSpeed = 376;
            newActor.stealChance = 0;
            newActor.unitIndex = 1;
            newActor.angle = 384;
            newActor.rank = 8;
            newActor.updateSprite();
        }
    }

    private static void removeActor(int unit) {
        Actor targetUnit = runnerOnBase(unit, null);
        if (targetUnit != null) {
            // The activeSprite reference is cleared before destruction so it never points at a
            // destroyed actor.
            if (targetUnit == activeSprite) {
                activeSprite = null;
            }

            destroyActor(targetUnit);
        }
    }

    public static void resetBoard() {
        currentTeam.attributes[12] = 2;
        selectedActor.attributes[12] = 2;
        selectedActor.updateEnabled = false;
        fillScreen(16777215);
        blinkCounter = 0;
        setState(9);
    }

    private static boolean drawIntro() {
        if (restartPending) {
            graphics.drawImage(backgroundImage, 0, 0, 20);
            ++blinkCounter;
            return true;
        } else if (blinkCounter >= 19 || restartPending) {
            ++blinkCounter;
            return true;
        } else {

            // The composed intro screen is drawn once, on the first step. Steps 1 to 18 only blit
            // it and overlay the moving parts.
            if (blinkCounter == 0) {
                playEffect(11, true);
                String maxTries = getString(12517415 + menuIndex);
                unloadMatch(false);
                releaseScreen();
                loadPalette();
                lockResource(24);
                syncResources();
                sprites[23] = loadAnimation(0, 0, false);
                sprites[25] = loadAnimation(181, 0, false);
                teamEmblem = loadAnimation(31, 0, false);
                switchScreen(13);
                graphics.setClip(0, 0, 176, 204);
                resetTextMetrics();
                fillGradient(graphics, 0, 0, 176, 37, 10855076, 12697280, 37);
                fillGradient(graphics, 0, 150, 176, 36, 11118248, 14342105, 37);
                fillGradient(graphics, 0, 186, 176, 38, 11578799, 7499633, 37);
                sprites[23].drawFrame(graphics, 1, 88, 37, 0, 0, 0);
                sprites[23].drawFrame(graphics, 1, 88, 145, 0, 0, 0);
                graphics.drawImage((Image) assets[24], 0, 40, 20);
                sprites[23].drawFrame(graphics, 0, 0, 187, 0, 0, 0);
                graphics.setColor(0);
                graphics.fillRect(89, 117, 90, 70);
                graphics.setColor(13152384);
                graphics.fillRect(90, 118, 88, 68);
                drawClippedBox(graphics, 91, 119, 86, 66);
                drawTextAligned(maxTries, 92, 120, 2, 0, false);
                sprites[25].drawFrame(graphics, 0, 88, 1, 0, 0, 0);
                restorePreviousGraphics();
            }

            if (blinkCounter < 19) {
                graphics.drawImage(backgroundImage, 0, 0, 20);
            }

            if (blinkCounter == 18) {
                switchScreen(12);
            }

            int v;
            if (blinkCounter >= 5) {
                // At step 5 v is 0 and at step 10 or later it is capped at 135. So one HUD frame
                // slides from x 156 to 21 and the other from -20 to 115.
                v = Math.min(blinkCounter - 5, 5) * 27;
                teamEmblem.palette = bonusB;
                teamEmblem.drawFrame(graphics, 1, 176 - v - 20, 62, 0, 0, 0);
                teamEmblem.palette = bonusA;
                teamEmblem.drawFrame(graphics, 1, v - 20, 62, 0, 0, 0);
            }

            if (blinkCounter >= 11) {
                // At step 11 v is 35 and from step 13 it stays at 105. The two mirrored sprites
                // meet from x -70 to 0 and from 141 to 71.
                v = Math.min(blinkCounter - 10, 3) * 35;
                sprites[25].mirrored = true;
                sprites[25].drawModule(graphics, 1, v - 105, 40, 2);
                sprites[25].drawModule(graphics, 1, 176 - v, 100, 1);
                sprites[25].mirrored = false;
            }

            if (blinkCounter >= 14) {
                // Labels are loaded once and reused on later steps. The resource is locked only
                // for the time it takes to read the two strings.
                if (labelTable == null) {
                    lockResource(88);
                    syncResources();
                    labelTable = new String[2];
                    labelTable[bonusB] = getString(5767168 + cursorPos[bonusB]);
                    labelTable[bonusA] = getString(5767168 + cursorPos[bonusA]);
                    unlockResource(88);
                }

                drawText("^" + labelTable[bonusB], 43, 44, 2, 1, graphics);
                drawText("^" + labelTable[bonusA], 137, 104, 2, 1, graphics);
                sprites[25].drawFrame(graphics, 1, 88, 83, 0, 0, 0);
            }

            ++blinkCounter;
            // On the last step the intro resources are released and the sprite slots are cleared
            // before returning false one final time.
            if (blinkCounter == 19) {
                restorePreviousGraphics();
                graphics.drawImage(backgroundImage, 0, 0, 20);
                unlockResource(24);
                sprites[23] = null;
                sprites[25] = null;
                syncResources();
            }

            return false;
        }
    }

    private static void drawUmpires() {
        if (!umpireInsetHidden && umpireCall != 0) {
            drawGrid(15, 15);
            setSpritePosition(umpireAnim, 49, 53);
            updateAndDrawSprite(umpireAnim, graphics);
        }

        for (int i = 1; i <= 4; ++i) {
            int x = screenPoints[i][0] - cameraX;
            int y = screenPoints[i][1] - cameraY;
            int f = screenPoints[i][2];
            if (isRegionVisible(i)) {
                if (umpireRegion != i) {
                    sprites[8].drawFrame(graphics, f, x, y, 0, 0, 0);
                } else {
                    setSpritePosition(umpireAnim, x, y);
                    updateAndDrawSprite(umpireAnim, graphics);
                }
            }
        }

    }

    private static void clearUmpireCall() {
        umpireRegion = 1;
        umpireCall = 0;
        umpireInsetHidden = true;
        queueAnimation(umpireAnim, 0, true);
    }

    public static void startUmpireCall(int direction) {
        clearUmpireCall();
        umpireRegion = getRegion();
        umpireCall = direction;
        int seq = 0;
        int animIdx;

        // When the region's point is off screen, umpireInsetHidden is cleared so drawUmpires draws the
        // ball over the grid instead of at the point.
        if (!isRegionVisible(umpireRegion)) {
            if (direction == 1) {
                seq = 6;
            } else if (direction == 2) {
                seq = 14;
            }

            umpireInsetHidden = false;
        } else {
            animIdx = 0;
            if (umpireRegion == 1 && direction == 1) {
                seq = 2;
            } else if (umpireRegion == 1 && direction == 2) {
                seq = 10;
            } else if (umpireRegion == 2 && direction == 1) {
                seq = 6;
            } else if (umpireRegion == 2 && direction == 2) {
                seq = 14;
            } else if (umpireRegion == 3 && direction == 1) {
                seq = 8;
                animIdx = 1;
            } else if (umpireRegion == 3 && direction == 2) {
                seq = 16;
                animIdx = 1;
            } else if (umpireRegion == 4 && direction == 1) {
                seq = 2;
            } else if (umpireRegion == 4 && direction == 2) {
                seq = 10;
            }

            int posX = screenPoints[umpireRegion][0] - cameraX;
            // Picks the alternate sequence (seq + 1) when the point is near a screen edge. Regions
            // 1, 2 and 4 switch at on-screen x of 151 or more; region 3 keeps its alternate only
            // while x is 13 or less.
            if ((animIdx == 0 || posX > 13) && (animIdx != 0 || posX < 151)) {
                animIdx = 0;
            } else {
                animIdx = 1;
            }

            if (animIdx == 1) {
                ++seq;
            }
        }

        playEffect(direction == 1 ? 3 : 4, true);
        queueAnimation(umpireAnim, seq, false);
    }

    private static int getRegion() {
        // Positions are fixed point with 7 fractional bits, so posX >> 7 is in pixels. Left of 528
        // is region 3, right of 762 is region 1, and the middle band splits on y 380 into region 2
        // above and region 4 below.
        return selectedActor.posX >> 7 < 528 ? 3 : (selectedActor.posX >> 7 > 762 ? 1 : (selectedActor.posY >> 7 < 380 ? 2 : 4));
    }

    private static boolean isRegionVisible(int i) {
        int x = screenPoints[i][0];
        int y = screenPoints[i][1];
        // The point counts as visible if any part of a box 16 px to each side, 31 px above and 3
        // px below it overlaps the 176x204 view.
        return x + 16 >= cameraX && x - 16 <= cameraX + 176 && y + 3 >= cameraY && y - 31 <= cameraY + 204;
    }

    private static void drawGrid(int left, int top) {
        graphics.setClip(0, 0, 176, 204);
        int tileY = top;
        drawFrame(graphics, left, top, 48, 48);

        // The grid is 4 by 4 tiles. x advances 12 per column and tileY advances 12 per row.
        for (int row = 0; row < 4; ++row) {
            int tileX = left;

            for (int col = 0; col < 4; ++col) {
                drawTileAt(54 + col, 22 + row, graphics, tileX, tileY);
                tileX += 12;
            }

            tileY += 12;
        }

        // The clip is restored to the full 176x204 view for later drawing.
        graphics.setClip(0, 0, 176, 204);
    }

    private static void prepareRestart() {
        allowInput = false;
        advanceDerbyRound();
        stopAll();
        gameState = 42;
    }

    private static void initDerbyStandings() {
        allowInput = false;
        awayTeam.drawEnabled = true;
        awayTeam.updateEnabled = false;
        queueAnimation(awayTeam.attributes, 1, false);
        currentTeam.drawEnabled = true;
        currentTeam.updateEnabled = false;
        currentTeam.setIdleFrame();
        // The hand leaves out the last card unless includeLast is set.
        rankDerbyEntrants(derbyOver ? derbyRound : derbyRound - 1);
        needsRedraw = false;
        setState(43);
    }

    private static void updateOutcome() {
        allowInput = false;
        // needsRedraw guards the panel so it is drawn only on the first frame of this state. Any
        // key then leaves the state.
        if (!needsRedraw) {
            drawBackground(true, 204);
            drawText(getString(12451852), 88, 192, 2, 1, graphics);
            drawLabeledSlot(graphics, 3, 30, 170, 144, 0, getString(11993112), 1, !needsRedraw);
            drawStatsTable(8, 51, 159, 114);
            hideActors();
            currentTeam.drawEnabled = false;
            awayTeam.drawEnabled = false;
            needsRedraw = true;
        }

        if (keyState != 0) {
            // With the last card excluded and the top card at or past the last playable index, the
            // stage is reset instead of continuing play.
            if (!derbyOver && derbyStageOf(userSlugger) >= derbyRound - 1) {
                resetDerbyAttempt(-1);
                setState(45);
                canRedraw = false;
            } else {
                setScreenMode(0);
                int nextState;
                if (isUserDerbyWinner()) {
                    loadPathLayer(0);
                    nextState = 40;
                } else {
                    lockResource(215);
                    loadPathLayer(1);
                    blinkCounter = 90;
                    nextState = 44;
                }

                setState(nextState);
            }

        }
    }

    private static void updateDialog() {
        allowInput = false;
        drawResults();
    }

    private static void updatePause() {
        allowInput = false;
        drawHud(false);
    }

    private static void updateSelection() {
        boolean isSelection = false;
        // Only the first matching direction is handled. findLaneIndex returning 8 means there is
        // no lane in that direction, and a lane whose laneOpen entry is zero cannot be selected.
        if ((keyState & 262152) != 0) {
            int e;
            if ((e = findLaneIndex(1, pitcherStatsRow)) != 8 && pitchWeights[e] != 0) {
                selectedActor.state = e;
                if (selectedActor.state >= 0 && selectedActor.state <= 8) {
                    isSelection = true;
                }
            }
        } else if ((keyState & 524320) != 0) {
            int e;
            if ((e = findLaneIndex(2, pitcherStatsRow)) != 8 && pitchWeights[e] != 0) {
                selectedActor.state = e;
                if (selectedActor.state >= 0 && selectedActor.state <= 8) {
                    isSelection = true;
                }
            }
        } else if ((keyState & 1048704) != 0) {
            int e;
            if ((e = findLaneIndex(3, pitcherStatsRow)) != 8 && pitchWeights[e] != 0) {
                selectedActor.state = e;
                if (selectedActor.state >= 0 && selectedActor.state <= 8) {
                    isSelection = true;
                }
            }
        } else if ((keyState & 2097664) != 0) {
            int e;
            if ((e = findLaneIndex(4, pitcherStatsRow)) != 8 && pitchWeights[e] != 0) {
                selectedActor.state = e;
                if (selectedActor.state >= 0 && selectedActor.state <= 8) {
                    isSelection = true;
                }
            }
        }

        drawHud(false);
        if (!needsRedraw) {
            panelDrawn = false;
        }

        needsRedraw = true;
        if (isSelection) {
            blinkCounter = 0;
            setState(19);
        }

    }

    private static void drawPointer() {
        if (blinkCounter <= 5) {
            if (selectedActor.state == findLaneIndex(1, pitcherStatsRow)) {
                graphics.setClip(22 + ((currentTeam.side == 0 ? 121 : 10) - 6), 124, 13, 9);
            } else if (selectedActor.state == findLaneIndex(2, pitcherStatsRow)) {
                graphics.setClip((currentTeam.side == 0 ? 121 : 10) - 2 - 6 - 2, 150, 9, 13);
            } else if (selectedActor.state == findLaneIndex(3, pitcherStatsRow)) {
                graphics.setClip(46 + (currentTeam.side == 0 ? 121 : 10), 150, 9, 13);
            } else if (selectedActor.state == findLaneIndex(4, pitcherStatsRow)) {
                graphics.setClip(22 + ((currentTeam.side == 0 ? 121 : 10) - 6), 180, 13, 9);
            }

            drawBackground(false, 204);
        }

        drawHud(false);
        if (!needsRedraw) {
            panelDrawn = false;
        }

        needsRedraw = true;
    }

    private static void updateBoardCursor() {
        int left = currentTeam.side == 0 ? 4544 : 7104;
        int right = currentTeam.side == 0 ? 15424 : 17984;
        // (boardX - 512) >> 7 is evaluated as subtraction first. With boardX 12800 it gives 96,
        // the pixel column of the area to repaint.
        drawBufferRegion(graphics, boardX - 512 >> 7, boardY - 512 >> 7, 8, 8, 0, 0);
        drawBufferRegion(graphics, boardX - 512 >> 7, 190, 8, 8, 0, 0);
        drawHud(false);
        if (!needsRedraw) {
            panelDrawn = false;
        }

        needsRedraw = true;
        ++blinkCounter;
        // Held keys (heldKeys) also move the cursor, so it keeps moving while a direction is
        // held. Confirm further down reacts to keyState only.
        if (((keyState | heldKeys) & 262152) != 0) {
            boardY -= 320;
        } else if (((keyState | heldKeys) & 524320) != 0) {
            boardX -= 320;
        } else if (((keyState | heldKeys) & 1048704) != 0) {
            boardX += 320;
        } else if (((keyState | heldKeys) & 2097664) != 0) {
            boardY += 320;
        } else if (((keyState | heldKeys) & 4) != 0) {
            // Diagonal steps use 226 on each axis, so the distance covered is about 320 (sqrt(2 *
            // 226^2) is roughly 319.6), the same as a straight step.
            boardY -= 226;
            boardX -= 226;
        } else if (((keyState | heldKeys) & 16) != 0) {
            boardY -= 226;
            boardX += 226;
        } else if (((keyState | heldKeys) & 256) != 0) {
            boardY += 226;
            boardX -= 226;
        } else if (((keyState | heldKeys) & 1024) != 0) {
            boardY += 226;
            boardX += 226;
        }

        // The x range depends on cooldownLeft: 4544..15424 when it is zero, otherwise 7104..17984.
        // That is pixels 35..120 or 55..140.
        if (boardX < left) {
            boardX = left;
        } else if (boardX > right) {
            boardX = right;
        }

        // The y range is fixed at pixels 100..182.
        if (boardY < 12800) {
            boardY = 12800;
        } else if (boardY > 23296) {
            boardY = 23296;
        }

        // Confirming copies the cursor into the renderer target, restarts the meters and clears the
        // keys, so the confirming press does not also stop the power meter when state 48 runs later
        // in the same frame. The state change is deferred through pendingState instead of setState.
        if ((keyState & 4194368) != 0) {
            selectedActor.setSize(2);
            selectedActor.targetX = boardX;
            selectedActor.targetY = boardY;
            currentTeam.updateEnabled = true;
            blinkCounter = 0;
            needsRedraw = false;
            paused = false;
            landMarkerColor = -1;
            meterPhase = 0;
            meterFlags = 0;
            meterScore = 0;
            initSpriteState(powerMeter);
            initSpriteState(accuracyMeter);
            resetInputFlags();
            roundScore += 5;
            pendingState = 48;
        }

    }

    private static void drawTitle() {
        drawBufferRegion(graphics, 54, 45, 55, 56, 0, 0);
        drawBufferRegion(graphics, 50, 150, 76, 9, 0, 0);
        drawHud(false);
        needsRedraw = true;
    }

    private static void updateResult() {
        ++blinkCounter;
        if (blinkCounter <= 14) {
            drawBufferRegion(graphics, 54, 45, 55, 56, 0, 0);
        }

        drawHud(false);
        // Three outs end the half. messagePlaying holds the transition, and on a tie in scores state
        // 38 is chosen.
        if (outCount == 3) {
            if (!messagePlaying) {
                if (gameDecided) {
                    outCount = 0;
                    if (scores[0] > scores[1]) {
                        setState(37);
                    } else {
                        setState(38);
                    }
                } else {
                    setState(10);
                }
            }
        } else if (blinkCounter == 9) {
            awayTeam.state = 1;
        }

        needsRedraw = true;
    }

    private static void updatePlay() {
        drawHud(false);
        needsRedraw = true;
        if (tier != 5) {
            // Status repeats on a 10-step cycle: phase 5 clears it and phase 0 shows a streak
            // level. A streak above 5 shows 1, 4 or 5 shows 4, and anything lower shows 2.
            int phase = blinkCounter++ % 10;
            if (phase == 5) {
                drawStatus(0);
            } else if (phase == 0) {
                drawStatus(pitchMessageId > 5 ? 1 : (pitchMessageId > 3 ? 4 : 2));
            }
        }

        if (awayTeam.holdsBall) {
            playAnimation(awayTeam.attributes, 1);
            paused = false;
            bonusActive = false;
            landMarkerColor = -1;
            if (strikeoutPending) {
                countdown = 3000;
                blinkCounter = 0;
                strikeoutPending = false;
                currentTeam.setIdleFrame();
                nextTurn();
                updatePlayer();
                startCutscene(0);
            } else if (currentTeam.attributes[5] != 6 || currentTeam.attributes[5] == 6 && isAnimationDone(currentTeam.attributes)) {
                if (summaryShown) {
                    pendingState = 6;
                } else {
                    setState(18);
                }

                needsRedraw = false;
            }

            // The shared target is cleared once awayTeam is blocked, whichever branch ran.
            currentTarget = null;
        }

    }

    private static void startFirstAtBat() {
        resetScene();
        setPanelsVisible(true);
        awayTeam.drawEnabled = true;
        currentTeam.drawEnabled = true;
        refreshSlots();
        messagePlaying = false;
        resetSprites(false);
        selectedActor.resetToMound();
        actorPool[15].holdsBall = true;
        countdown = 3000;
        blinkCounter = 0;
        setState(16);
        // Cell and player refresh are skipped on the first run, and drawHud is told the same.
        if (!firstRun) {
            updateCell();
            updatePlayer();
        }

        playAnimation(awayTeam.attributes, 1);
        drawHud(!firstRun);
    }

    private static void updateMenu() {
        ended = true;
        drawHud(false);
        // occupiedBases is 0 only before the first scan. The scan sets bit i for each base 1 to 3
        // with a runner on it, and if no bit is set the menu is skipped.
        if (occupiedBases == 0) {
            for (int i = 1; i <= 3; ++i) {
                if (runnerOnBase(i, null) != null) {
                    occupiedBases |= 1 << i;
                }
            }

            chosenBases = 0;
            if (occupiedBases == 0) {
                setState(61);
                return;
            }
        }

        drawScrollItem(3, 126, 58, 68, 2, false);
        if ((keyState & 2048) != 0) {
            // The XOR is masked by occupiedBases, so only bases found in the scan can be toggled.
            // Pressing the same key again deselects.
            chosenBases ^= 2 & occupiedBases;
        }

        if ((keyState & 1) != 0) {
            chosenBases ^= 4 & occupiedBases;
        }

        if ((keyState & 4096) != 0) {
            chosenBases ^= 8 & occupiedBases;
        }

        ++blinkCounter;
        // The menu closes after 40 steps or on confirm, whichever comes first.
        if (blinkCounter == 40 || (keyState & 4194368) != 0) {
            blinkCounter = 0;
            setState(61);
        }

        needsRedraw = true;
    }

    private static void clearMenu() {
        // Bits 1 to 3 of chosenBases map to bases 1 to 3. Both masks are cleared afterwards so the
        // next updateMenu scans again.
        for (int i = 1; i <= 3; ++i) {
            if ((chosenBases & 1 << i) != 0) {
                runnerOnBase(i, null).resetState();
            }
        }

        chosenBases = 0;
        occupiedBases = 0;
    }

    private static void updateWait() {
        ended = true;
        drawHud(false);
        ++blinkCounter;
        if (blinkCounter == 40 || (keyState & 4194368) != 0) {
            blinkCounter = 0;
            setState(7);
        }

        needsRedraw = true;
    }

    /**
     * Takes the actor off the field by clearing the actorPool slot that holds it.
     */
    static void destroyActor(Actor actor) {
        for (int i = 0; i < actorPool.length; i++) {
            if (actorPool[i] == actor) {
                actorPool[i] = null;
            }
        }
    }

    /**
     * Hides every actor in actorPool.
     */
    private static void hideActors() {
        for (int i = 0; i < actorPool.length; i++) {
            if (actorPool[i] != null) {
                actorPool[i].drawEnabled = false;
            }
        }
    }

    /**
     * Per-frame update while the computer pitches. Three outs end the half inning, and reaching
     * the swing limit ends a mode 5 round. Otherwise it waits out a delay and then starts the
     * pitch.
     */
    private static void updateCpuPitch() {
        blinkCounter++;
        drawHud(false);
        // With unlimitedMode set, three outs change nothing here and no pitch logic runs this
        // frame.
        if (tier != 5 && outCount == 3) {
            if (!messagePlaying) {
                if (gameDecided) {
                    outCount = 0;
                    // A tie goes to state 38, since only a strict lead for team 0 leads to 37.
                    if (scores[0] > scores[1]) {
                        setState(37);
                    } else {
                        setState(38);
                    }
                } else {
                    setState(10);
                }
            }
        } else if (tier == 5 && !messagePlaying && derbyAttempts >= attemptsPerRound) {
            setState(46);
        } else {
            if (blinkCounter == 1) {
                currentTeam.drawEnabled = true;
                // Chosen once per pitch, on the first frame. Math.abs of nextInt() % 16 lies in
                // 0..15, so outside mode 5 the delay is 15..30 frames.
                stepCount = tier == 5 ? 2 : 15 + Math.abs(random.nextInt() % 16);
            }
            boolean drawn;
            if (awayTeam.state != 2) {
                // The pitch fires only when the batter's action slot is neither 0 nor 6. Mode 5
                // waits a fixed 10 frames unless unlimited. Other modes wait for stepCount, with
                // 150 frames as an outer bound.
                if (currentTeam.attributes[5] != 0 && currentTeam.attributes[5] != 6 && (tier == 5 && !messagePlaying && blinkCounter >= 10 || tier != 5 && (blinkCounter > stepCount || blinkCounter > 150))) {
                    // Starting a pitch clears the runner selection, the pending catch and throw,
                    // and the aim vector left from the previous play.
                    awayTeam.state = 1;
                    landMarkerColor = -1;
                    paused = false;
                    needsRedraw = false;
                    finished2 = false;
                    Actor.accelX = 0;
                    Actor.accelY = 0;
                    Actor.accelZ = 0;
                    resetPlay();
                } else {
                    // An action 3 that is already playing is left to finish before another idle
                    // action is picked.
                    if (awayTeam.attributes[5] != 3 || isAnimationDone(awayTeam.attributes)) {
                        int[] status;
                        int action;
                        // occasionally pick the alternative action
                        if (Math.abs(random.nextInt() % 100) < 5) {
                            status = awayTeam.attributes;
                            action = 3;
                        } else {
                            status = awayTeam.attributes;
                            action = 1;
                        }
                        queueAnimation(status, action, false);
                    }
                    drawn = true;
                    needsRedraw = drawn;
                }
            } else {
                drawn = true;
                needsRedraw = drawn;
            }
        }
        // Every path ends with screenDrawn set, including the end-of-inning branches.
        needsRedraw = true;
    }

    /**
     * Short lead-in before the ball is put in play: 14 frames of actor updates, then the ball,
     * camera and marker are set up and the state moves to 2.
     */
    private static void updateBallReady() {
        if (screenMode == 0) {
            drawBackground(true);
        }
        // Pre-increment, so the sound and the redraw of the top 176x58 strip happen on the first
        // frame only.
        if (++blinkCounter == 1) {
            playEffect(5, true);
            clipAndRedraw(0, 0, 176, 58);
        }
        if (blinkCounter > 14) {
            // Restores the camera height saved on the first update below, undoing any change made
            // during the lead-in.
            selectedActor.posX = Actor.startX;
            selectedActor.posY = Actor.startY;
            Actor.ballVelZ = Actor.savedBallVelZ;
            setFieldView(false);
            resetInputFlags();
            if (tier != 5) {
                // The marker sits at the same point the ball is aimed at.
                activeSprite = new Actor(10, 80640, 57600, 0, 0, true, true);
            }
            selectedActor.setSize(4);
            selectedActor.state = 9;
            selectedActor.targetX = 80640;
            selectedActor.targetY = 57600;
            Actor.ballHeight = 1920;
            selectedActor.updateEnabled = selectedActor.drawEnabled = true;
            selectedActor.aimAtTarget();
            selectedActor.attributes[12] = 1;
            currentTeam.attributes[12] = 1;
            markSprites(false, false);
            showScoreboard(true);
            moveCameraTo(0, 0, selectedActor, false);
            setState(2);
            canRedraw = false;
            return;
        }
        needsRedraw = false;
        drawHud(true);
        // ball.state is set to 11 right after this test, so the camera height is saved once per
        // lead-in and later frames do not overwrite it.
        if (selectedActor.state != 11) {
            showUmpireCall(false);
            showScoreboard(false);
            Actor.savedBallVelZ = Actor.ballVelZ;
            selectedActor.state = 11;
            selectedActor.drawEnabled = true;
            selectedActor.attributes[12] = 1;
            currentTeam.attributes[12] = 1;
        }
    }

    /**
     * Runs the batter's walk-in until it finishes. After that, each frame hands control to the
     * side given by controllerByTeam, where -1 means that team has no controller.
     */
    private static void updateIntro() {
        bonusActive = false;
        ended = true;
        if (!firstRun) {
            drawHud(true);
            blinkCounter++;
            // Action 0 starts only on the frame on which approachStep is exactly -26.
            if (ballCount3 == -26) {
                queueAnimation(currentTeam.attributes, 0, false);
            }
            // The intro ends only once approachStep is no longer negative and the batter has
            // reached action 1.
            if (ballCount3 >= 0 && currentTeam.attributes[5] == 1) {
                firstRun = true;
                needsRedraw = false;
                blinkCounter = 0;
                ballCount3 = 0;
                setScreenMode(0);
            }
            return;
        }
        playAnimation(awayTeam.attributes, 1);
        if (activeTeam == 1) {
            if (currentPitchers[1] == -1) {
                tryAutoMove();
                canRedraw = false;
                return;
            }
        } else if (currentPitchers[0] == -1) {
            pickedRow = -1;
            cursor[0] = -1;
            cursor[1] = 0;
            listOffsets[0] = -1;
            listOffsets[1] = 0;
            listTops[1] = 0;
            listBounds[0] = 1;
            focusColumn = 1;
            if (reliefPitchers[0] != null) {
                // The length passes through a byte, so only rosters of up to 127 entries keep
                // their length.
                listBounds[1] = (short) (byte) reliefPitchers[0].length;
            }
            statusText = getString(12189698);
            lockResource(191);
            syncResources();
            setState(28);
            canRedraw = true;
            return;
        }
        drawHud(false);
        // The side panel is drawn only in gameState 16, and only once until screenDrawn is
        // cleared.
        if (!needsRedraw && gameState == 16) {
            switchScreen(3);
            drawPlayerCard(1, 115);
            restorePreviousGraphics();
            // The 96 pixel panel sits at x 79 or x 1, so it ends at 175 or 97 inside the 176 pixel
            // screen.
            int x = currentTeam.side == 0 ? 79 : 1;
            drawBufferRegion(graphics, x, 115, 96, 79, 0, 0);
        }
        needsRedraw = true;
        currentTeam.drawEnabled = true;
    }

    private static void updateBatterTurn() {
        ended = true;
        // Post-increment, so this block runs only on the first frame of the turn.
        if (blinkCounter++ == 0) {
            if (tryAutoMove()) {
                blinkCounter = 0;
                canRedraw = false;
                return;
            }
            // Values 81..99 pass, so a random sound plays on about 19 in 100 turns.
            if (Math.abs(random.nextInt() % 100) > 80) {
                playRandomEffect(12, 15, false);
            }
            countdown = 3000;
            needsRedraw = false;
            currentTeam.updateEnabled = true;
            currentTeam.drawEnabled = true;
        }
        drawHud(false);
        if (!needsRedraw) {
            switchScreen(4);
            drawBatterPanel(1, 115, currentTeam.side);
            restorePreviousGraphics();
            int x = currentTeam.side == 0 ? 79 : 1;
            drawBufferRegion(graphics, x, 115, 96, 54, 0, 0);
        }
        needsRedraw = true;
    }

    private static void enterOffenseList() {
        allowInput = false;
        updateSubstitutionMenu(27);
        canRedraw = false;
    }

    private static void enterSubstitutionList() {
        allowInput = false;
        updateSubstitutionMenu(29);
        canRedraw = false;
    }

    private static void enterDefenseList() {
        allowInput = false;
        updateSubstitutionMenu(28);
        canRedraw = false;
    }

    /**
     * Counts and fielders are reset while the old sides are still set. The team swap comes last,
     * just before state 8.
     */
    private static void startNextInning() {
        allowInput = false;
        System.gc();
        statIndex = 0;
        strikeCount = 0;
        ballsCount = 0;
        outCount = 0;
        currentHalf++;
        pointerDrawn = false;
        // In playState 3 the field is left as it is.
        if (phase != 3) {
            resetState(true);
            selectedActor.drawEnabled = false;
        }
        clearRunners();
        clearFielderHold();
        // Fielders occupy players[1..9]; players[0] is not touched.
        for (int i = 1; i <= 9; i++) {
            actorPool[i].padDirection = 0;
            actorPool[i].chooseFrame();
        }
        // teams change sides
        int team = activeTeam;
        activeTeam = anchorY;
        anchorY = team;
        focusedActor = actorPool[1];
        needsRedraw = false;
        System.gc();
        selectedActor.drawEnabled = false;
        fadeOutDone = true;
        setState(8);
    }

    /**
     * Shows the score between half innings and moves on after a timeout or a key press.
     */
    private static void updateInningSummary() {
        allowInput = false;
        // Only the left 88 pixels are clipped for the crowd.
        graphics.setClip(0, 0, 88, 204);
        updateCamera(88, 142);
        if (!needsRedraw) {
            graphics.setColor(6723392);
            graphics.fillRect(0, 0, 176, 40);
            drawScoreBanner(1);
        }
        // While scoringState is 0 the timer advances every frame. The screen leaves after 200
        // frames, or after 30 frames if a key in the 0x10040 mask is pressed.
        if (statIndex == 0 && (blinkCounter++ > 200 || blinkCounter > 30 && (keyState & 0x10040) != 0)) {
            needsRedraw = false;
            blinkCounter = 0;
            halfInningRuns[currentHistoryIndex()] = 0;
            setScreenMode(0);
            drawBackground(true, 204);
            lockResource(189);
            syncResources();
            // stateTimer was zeroed just above, so a new cheer text is picked each time this block
            // runs.
            if (blinkCounter == 0) {
                cheerTextId = -1;
            }
            if (cheerTextId == -1) {
                // Adds 0..6, choosing one of seven consecutive text ids after the base.
                cheerTextId = 12386305 + Math.abs(random.nextInt() % 7);
            }
            needsRedraw = false;
            showDialog(12386304, cheerTextId, 143, false, 0);
            unlockResource(189);
            syncResources();
            setState(15);
            canRedraw = false;
            return;
        }
    }

    /**
     * Spreads the inning load over frames, one step per frame, so the progress bar is drawn
     * between steps. Counts with no case do nothing but advance the bar.
     */
    private static void loadInning() {
        allowInput = false;
        fadeOutDone = false;
        if (restartPending) {
            graphics.setClip(0, 0, 176, 204);
            graphics.drawImage(backgroundImage, 0, 0, 20);
        }
        drawBarGauge(191, 29, 12189696, true);
        System.gc();
        // With steps up to 29, the bar value runs 0..2.
        drawComingUp(blinkCounter / 10);
        // one loading step per frame
        switch (++blinkCounter) {
            case 2:
                // The old animations and players[10..13] are dropped before the following steps
                // load new ones.
                Sprite.setCacheLimit(0, 0);
                for (int i = 10; i < 14; i++) {
                    actorPool[i] = null;
                }
                sprites[1] = null;
                sprites[4] = null;
                sprites[16] = null;
                sprites[3] = null;
                sprites[0] = null;
                break;
            case 4:
                sprites[1] = loadAnimation(5, anchorY, true);
                break;
            case 5:
                // A sequence is set only on the step after its animation was loaded.
                sprites[1].buildCache(anchorY + 0, 0, -1, -1);
                sprites[1].finishCache();
                break;
            case 6:
                updatePlayer();
                break;
            case 7:
                sprites[3] = loadAnimation(11, activeTeam, true);
                break;
            case 8:
                sprites[3].buildCache(activeTeam, 0, -1, -1);
                sprites[3].finishCache();
                break;
            case 12:
                sprites[0] = loadAnimation(35, activeTeam, true);
                break;
            case 13:
                redrawSprite(activeTeam, playerStats[pitcherStatsRow][16], 0);
                break;
            case 16:
                sprites[4] = loadAnimation(38, anchorY, true);
                break;
            case 17:
                sprites[4].buildCache(anchorY, 0, -1, -1);
                sprites[4].finishCache();
                break;
            case 20:
                sprites[16] = loadAnimation(18, anchorY, true);
                break;
            case 21:
                sprites[16].buildCache(anchorY, 0, -1, -1);
                sprites[16].finishCache();
                break;
            case 22:
                Actor.runnerCount = 0;
                clearActiveSlots();
                blinkCounter = 22;
                // Flipped once per load; step 29 uses it to choose state 0 or 5.
                summaryShown = !summaryShown;
                needsRedraw = true;
                for (int i = 1; i <= 9; i++) {
                    actorPool[i].loadFielderStats(i);
                }
                pitchTableReady[activeTeam] = 0;
                setupLineup();
                break;
            case 23:
                if (tier == 0) {
                    // In gameMode 0 the timer jumps to 27, so the next two frames are 28 and 29
                    // and the drawing steps 24 and 25 are skipped.
                    blinkCounter = 27;
                }
                break;
            case 24:
                switchScreen(1);
                restorePreviousGraphics();
                graphics.drawImage(backgroundImage, 0, 0, 20);
                break;
            case 25:
                drawText(getString(12255281), 88, 194, 2, 1, graphics);
                break;
            case 29:
                blinkCounter = 0;
                needsRedraw = false;
                setScreenMode(0);
                resetMenu();
                // State 5 on offense, otherwise state 0.
                setState(!summaryShown ? 0 : 5);
                updateCell();
                updatePlayer();
                sprites[8].cacheMode = 0;
                sprites[8].applyCacheMode();
                sprites[9].cacheMode = 0;
                sprites[9].applyCacheMode();
                sprites[11].cacheMode = 0;
                sprites[11].applyCacheMode();
                sprites[10].cacheMode = 0;
                sprites[10].applyCacheMode();
                sprites[6].cacheMode = 0;
                sprites[6].applyCacheMode();
                backLayer.cacheMode = 0;
                backLayer.applyCacheMode();
                Sprite.resetCacheCounts();
                Sprite.setCacheLimit(0, 36);
                break;
            default:
                break;
        }
        canRedraw = false;
    }

    /**
     * Builds the pause menu. labelCount must equal the number of items written below, and the item
     * order must match the cursor mapping in updatePauseMenu.
     */
    private static void initPauseMenu() {
        allowInput = false;
        roundScore = 14;
        resetInputFlags();
        lockResource(191);
        lockResource(192);
        syncResources();
        // Four items are always present: the first, the two fixed ones and the last.
        int labelCount = 4;
        if (summaryShown) {
            if (isSubstitutionAllowed(false)) {
                labelCount++;
            }
            if (isSubstitutionAllowed(true)) {
                labelCount++;
            }
        } else if (isPlayState()) {
            labelCount++;
        }
        if (tier == 5) {
            labelCount++;
        }
        if (cheatsOn) {
            labelCount++;
        }
        menuLabels = new String[labelCount];
        int next = 0;
        next++;
        menuLabels[0] = getString(12582917);
        if (tier == 5) {
            next++;
            menuLabels[1] = getString(11993088);
        }
        String[] swapLabels;
        int swapIndex;
        int swapTextId;
        if (summaryShown) {
            if (isSubstitutionAllowed(false)) {
                menuLabels[next++] = getString(12582919);
            }
            if (isSubstitutionAllowed(true)) {
                swapLabels = menuLabels;
                swapIndex = next;
                next++;
                swapTextId = 12582920;
                swapLabels[swapIndex] = getString(swapTextId);
            }
        } else if (isPlayState()) {
            swapLabels = menuLabels;
            swapIndex = next;
            next++;
            swapTextId = 12582924;
            swapLabels[swapIndex] = getString(swapTextId);
        }
        menuLabels[next++] = getString(12517376);
        menuLabels[next++] = getString(12582921);
        String[] lastLabels;
        int lastIndex;
        int lastTextId;
        if (!continueEnabled && tier >= 1 && (phase >= 16 && phase <= 22 || phase == 7 || phase == 1) && !attemptCounted) {
            lastLabels = menuLabels;
            lastIndex = next;
            lastTextId = 12582923;
        } else {
            lastLabels = menuLabels;
            lastIndex = next;
            lastTextId = 12582922;
        }
        // The last slot is written without advancing next, so the cheats entry below first
        // advances past it.
        lastLabels[lastIndex] = getString(lastTextId);
        if (cheatsOn) {
            next++;
            menuLabels[next] = "CHEATS";
        }
        resetMenu();
        cursor[0] = 0;
        confirmOpen = false;
        needsRedraw = false;
        gameState = 26;
    }

    private static void updatePauseMenu() {
        allowInput = false;
        if (!needsRedraw) {
            graphics.setClip(0, 0, 176, 204);
            if (screenMode == 6) {
                setScreenMode(0);
                drawHudLayered(false, false);
            } else {
                setScreenMode(0);
                drawHudLayered(false, false);
            }
        }
        if (!confirmOpen) {
            drawMenuPopup(15, 102, 145, 12, false, null);
            graphics.setClip(0, 0, 176, 204);
            drawSoftKeys(131073, true);
            needsRedraw = true;
        }
        // map the cursor position to an option, skipping the items that are not shown
        int option;
        // Options are numbered 0, 2 (mode 5 only), 3 and 4 (the optional save entries), 5, 6, 7
        // and 8 (cheats); 1 is never produced. Example: on defense outside mode 5 with canSave
        // true, cursor 2 becomes 3, then 4, then 5.
        if ((option = cursor[0]) >= 1) {
            option++;
        }
        if (option >= 2 && tier != 5) {
            option++;
        }
        if (summaryShown) {
            if (option >= 3 && !isSubstitutionAllowed(false)) {
                option++;
            }
            if (option >= 4 && !isSubstitutionAllowed(true)) {
                option++;
            }
        } else {
            if (option >= 3 && !isPlayState()) {
                option++;
            }
            // On defense only one save entry exists, so option 4 is always skipped.
            if (option >= 4) {
                option++;
            }
        }
        if (confirmOpen) {
            String titlePrefix = "^";
            String questionPrefix = getString(12582912);
            String title;
            StringBuffer question;
            int textId;
            if (option == 6) {
                title = new StringBuffer().append(titlePrefix).append(getString(12582913)).toString();
                question = new StringBuffer().append(questionPrefix);
                textId = 12582913;
            } else if (option == 2) {
                title = new StringBuffer().append(titlePrefix).append(getString(11993088)).toString();
                question = new StringBuffer().append(questionPrefix);
                textId = 11993089;
            } else {
                title = new StringBuffer().append(titlePrefix).append(getString(12517396)).toString();
                question = new StringBuffer().append(questionPrefix);
                textId = 12517396;
            }
            String questionText = question.append(getString(textId)).toString();
            String message = new StringBuffer().append(questionText).append("? ").toString();
            // The extra warning is added for every confirmed option except 2. It appears only when
            // a restart is allowed and the match is not finished.
            if (!continueEnabled && tier >= 1 && option != 2 && !attemptCounted) {
                String warning = new StringBuffer().append(message).append(getString(12582914)).toString();
                StringBuffer warningBuffer;
                int warningTextId;
                if (phase >= 16 && phase <= 22 || phase == 7 || phase == 1) {
                    warningBuffer = new StringBuffer().append(warning);
                    warningTextId = 12582916;
                } else {
                    warningBuffer = new StringBuffer().append(warning);
                    warningTextId = 12582915;
                }
                message = warningBuffer.append(getString(warningTextId)).toString();
            }
            int answer;
            if ((answer = showDialogText(title, message, 116, 2)) != 0) {
                if (answer == 1) {
                    // Option 2 restarts the mode 5 round. Its counters go back to their start
                    // values, and derbyStats is cleared for derbyPlayer only.
                    if (option == 2) {
                        resetGame();
                        resetInputFlags();
                        derbyAttempts = 0;
                        derbyRound = 1;
                        hitDistance = 0;
                        sluggersLeft = 8;
                        hotStreakChance = 0;
                        attemptCounted = false;
                        messagePlaying = false;
                        currentTeam.attributes[5] = 1;
                        for (int row = 0; row < roundHomeRuns.length; row++) {
                            roundHomeRuns[row][userSlugger] = 0;
                        }
                        resetDerby();
                        resetDerbyAttempt(-1);
                        setState(45);
                    } else {
                        // Leaving mid-play: mode 5 ends the derby. Otherwise, if three outs were
                        // already made, sides are swapped first so that setupLineup works on the
                        // next half inning.
                        if ((phase >= 16 && phase <= 22 || phase == 7 || phase == 1) && !attemptCounted) {
                            if (tier == 5) {
                                endDerby();
                            } else {
                                if ((phase == 7 || phase == 1) && outCount == 3) {
                                    outCount = 0;
                                    ballsCount = 0;
                                    strikeCount = 0;
                                    summaryShown = !summaryShown;
                                    int team = activeTeam;
                                    activeTeam = anchorY;
                                    anchorY = team;
                                }
                                setupLineup();
                            }
                        }
                        occupiedBases = 0;
                        resetGame();
                        resetInputFlags();
                        // Option 6 leaves for the save menu; option 7 only unpauses.
                        if (option == 6) {
                            unlockResource(187);
                            // The save reads the match tables, so it runs before setMenuMode releases them.
                            saveGame();
                            setMenuMode(true);
                            setStates(2, 1);
                        } else {
                            gameRunning = false;
                        }
                    }
                }
                cursor[0] = 0;
                confirmOpen = false;
                needsRedraw = false;
            }
        } else {
            moveCursor(786472, 3146368);
            if ((keyState & 0x410040) != 0) {
                switch (option) {
                    case 0:
                        resetGame();
                        break;
                    case 2:
                    case 6:
                    case 7:
                        bufferedKey = 0;
                        confirmOpen = true;
                        needsRedraw = false;
                        break;
                    case 3:
                        // Lists are not opened in playState 8 or 15.
                        if (phase != 8 && phase != 15) {
                            resetSelection();
                            if (summaryShown) {
                                statusText = getString(12189699);
                                if (benchHitters[0] != null) {
                                    listBounds[1] = (short) (byte) benchHitters[0].length;
                                }
                                gameState = 27;
                                break;
                            }
                            statusText = getString(12189698);
                            if (reliefPitchers[0] != null) {
                                listBounds[1] = (short) (byte) reliefPitchers[0].length;
                            }
                            gameState = 28;
                        }
                        break;
                    case 4:
                        resetSelection();
                        statusText = getString(12255252);
                        if (benchHitters[0] != null) {
                            listBounds[1] = (short) (byte) benchHitters[0].length;
                        }
                        gameState = 29;
                        break;
                    case 5:
                        gameState = 30;
                        break;
                    case 8:
                        gameState = 59;
                        break;
                    default:
                        break;
                }
            } else if ((keyState & 0x8000) != 0) {
                resetGame();
            }
            if (cheatsOn) {
                if ((keyState & 4) != 0) {
                    if (umpireInsetHidden) {
                        umpireInsetHidden = false;
                    }
                    // Team 0 is put one run ahead before endGame(37), matching the rule in
                    // updateCpuPitch that 37 follows a team 0 lead.
                    scores[0] = (short) (scores[1] + 1);
                    resetRound(37);
                } else if ((keyState & 0x10) != 0) {
                    scores[1] = (short) (scores[0] + 1);
                    resetRound(38);
                } else if ((keyState & 0x400) != 0) {
                    ballsCount = 0;
                    strikeCount = 0;
                } else if ((keyState & 0x1000) != 0 && scores[anchorY] < 99) {
                    // updateLeader runs only when the fielding team was level or behind before the
                    // added run.
                    int wasAhead = scores[anchorY] > scores[activeTeam] ? 1 : 0;
                    scores[anchorY]++;
                    if (wasAhead == 0) {
                        resolveSlotPair(activeTeam, anchorY);
                    }
                    halfInningRuns[currentHistoryIndex()]++;
                }
            }
            // debug overlay
            if (((keyState | heldKeys) & 0x800) != 0) {
                graphics.setClip(0, 0, 176, 204);
                graphics.setColor(255);
                graphics.fillRect(0, 0, 176, 204);
                drawText(new StringBuffer().append("_ballPower: ").append(selectedActor.angle).toString(), 2, 2, 2, 0, graphics);
                drawText(new StringBuffer().append("VertAngle: ").append(Actor.verticalAngle).toString(), 2, 13, 2, 0, graphics);
                drawText(new StringBuffer().append("HorzAngle: ").append(Actor.sprayAngle).toString(), 2, 24, 2, 0, graphics);
                drawText(new StringBuffer().append("runnerCnt: ").append(Actor.runnerCount).toString(), 2, 35, 2, 0, graphics);
                drawText(new StringBuffer().append("ball state: ").append(selectedActor.state).append(" ").append(selectedActor.flags).toString(), 2, 46,
                        2, 0, graphics);
                drawText(new StringBuffer().append("ball steps: ").append(selectedActor.duration).toString(), 2, 57, 2, 0, graphics);
                drawText(new StringBuffer().append("_offense: ").append(summaryShown).toString(), 2, 68, 2, 0, graphics);
                drawText(new StringBuffer().append("_inning: ").append(currentHalf).toString(), 2, 79, 2, 0, graphics);
                drawText(new StringBuffer().append("_outCnt: ").append(outCount).toString(), 2, 90, 2, 0, graphics);
                for (int runner = 0; runner < runnersOnBase.length; runner++) {
                    drawText(new StringBuffer().append("runner: ").append(runner).append(" ").append(runnersOnBase[runner]).toString(), 88,
                            2 + (9 + runner) * 11, 2, 0, graphics);
                }
                for (int n = 1; n <= 9; n++) {
                    drawText(new StringBuffer().append("").append(actorPool[n].state).append(" ").append(actorPool[n].flags).toString(), 88,
                            2 + (n - 1) * 11, 2, 0, graphics);
                }
            } else if ((keyState & 0x800) != 0 || (releasedKeys & 0x800) != 0) {
                needsRedraw = false;
            }
        }
        canRedraw = false;
    }

    private static void initOptions() {
        allowInput = false;
        initOptionsMenu();
        gameState = 31;
    }

    private static void updateOptions() {
        allowInput = false;
        updateOptionsScreen();
        canRedraw = false;
    }

    private static void initCheats() {
        allowInput = false;
        initCheatMenu();
        gameState = 60;
    }

    private static void updateCheats() {
        allowInput = false;
        runScriptOp();
        canRedraw = false;
    }

    /**
     * Tears down the match scene and loads the result screen: state 13 after 37, state 14
     * otherwise.
     */
    private static void endMatch() {
        allowInput = false;
        currentHalf++;
        resetState(true);
        selectedActor.drawEnabled = false;
        clearRunners();
        clearFielderHold();
        int scrollTarget;
        // Shifts the target right by 7 and subtracts half the 176 pixel width to center it. For
        // example, 101632 >> 7 = 794, giving 706, and 59648 >> 7 = 466, giving 378.
        clampScroll(((scrollTarget = gameState == 37 ? 101632 : 59648) >> 7) - 88, 364);
        setPanelsVisible(false);
        blinkCounter = 0;
        sprites[1] = null;
        sprites[0] = null;
        // References are dropped before System.gc() so their memory can be reclaimed before the
        // result resources load.
        currentTeam = null;
        awayTeam = null;
        Sprite.setCacheLimit(0, 0);
        sprites[7].cacheMode = -1;
        System.gc();
        lockResource(188);
        int nextState;
        if (gameState == 37) {
            loadPathLayer(0);
            lockResource(216);
            nextState = 13;
        } else {
            loadPathLayer(1);
            lockResource(215);
            nextState = 14;
        }
        gameState = nextState;
        syncResources();
        stepCount = 0;
    }

    private static void updateTutorialScreen() {
        allowInput = false;
        drawScrolledView(graphics, 176, 204);
        blinkCounter++;
        // In state 25 without tutorialData, the frame only clears the screen.
        if (gameState == 25 && layoutRects == null) {
            canRedraw = false;
            return;
        }
        updateTutorial();
        drawTutorial();
        canRedraw = false;
    }

    private static void finishPitch() {
        resetState(true);
        pitchMessageId = 0;
        if (currentTeam.attributes[5] == 2) {
            pitchMessageId = 0;
        }
        // On offense with two outs, the inning end is checked before returning to state 3.
        if (summaryShown && outCount == 2) {
            checkInningEnd();
        }
        setState(3);
    }

    private static void clearRunners() {
        // Runner slots are 10..13, as in removeActiveRunner. At a change of sides and at the end
        // of the match every runner leaves the field, so the runner count, the active runner and
        // the base table (rebuilt by clearActiveSlots from the now empty slots) are cleared too.
        for (int slot = 10; slot < 14; slot++) {
            actorPool[slot] = null;
        }
        Actor.runnerCount = 0;
        activeSprite = null;
        clearActiveSlots();
    }

    private static void updateInPlay() {
        allowInput = !isDialogOpen;
        if (awayTeam.updateEnabled|| currentTeam.updateEnabled) {
            awayTeam.updateEnabled = false;
            awayTeam.drawEnabled = false;
            currentTeam.updateEnabled = false;
            currentTeam.drawEnabled = false;
        }
        // The 2000 ms grace is refilled on every frame while Actor.pendingCount is positive and
        // any of the first three tagUpRunners is set. It only starts running down once those clear.
        // Tier 5 never refills it and ends on renderer flags instead.
        countdown = tier != 5
                && Actor.runnerCount > 0
                && (tagUpRunners[0] != 0 || tagUpRunners[1] != 0 || tagUpRunners[2] != 0)
                ? 2000 : countdown - frameTicks;
        if ((tier == 5
                        && ((selectedActor.flags & 0x1) == 0 || (selectedActor.flags & 0x400) != 0)
                        && !messagePlaying
                        && !isDialogOpen)
                || (tier != 5 && countdown <= 0)) {
            // A tie leads to state 38, because only a strictly higher scores[0] gives 37. Every
            // place here that picks between 37 and 38 uses this rule.
            if (tier == 5 || outCount <= 2) {
                startWipe();
            } else if (gameDecided) {
                updateCamera(88, 102);
                if (!messagePlaying) {
                    setState(scores[0] > scores[1] ? 37 : 38);
                }
                canRedraw = true;
                return;
            } else {
                setState(10);
            }
            canRedraw = false;
            return;
        }
        // Sprites 1 to 6 appear on the tick equal to getInfieldDelay, and 7 to 9 on the tick
        // equal to getOutfieldDelay. After that, -1 stops the counting. A rating the counter has
        // already passed never matches.
        if (tier != 5 && countdownTicks >= 0) {
            countdownTicks++;
            if (countdownTicks == Actor.getInfieldDelay()) {
                initSprites(1, 6);
            }
            if (countdownTicks == Actor.getOutfieldDelay()) {
                initSprites(7, 9);
                countdownTicks = -1;
            }
        }
        blinkCounter++;
        updateCamera(88, 102);
        if (changedFlag && !summaryShown && (selectedActor.flags & 0x101) != 0) {
            graphics.setClip(0, 0, 176, 204);
            graphics.setColor(0xffffff);
            // Actor positions carry 7 fraction bits, so shifting by 7 gives pixels, e.g. 80640 >>
            // 7 = 630, before the camera offset is taken off.
            graphics.drawLine(
                    pathStartX - cameraX, pathStartY - cameraY,
                    (Actor.catchX >> 7) - cameraX, (Actor.catchY >> 7) - cameraY);
        }
        if (summaryShown) {
            if ((keyState & 256) != 0) {
                applyToSprites(1, false);
                return;
            }
            if ((keyState & 1024) != 0) {
                applyToSprites(2, false);
                return;
            }
        } else {
            int selectedIndex;
            // With difficultyLevel 1 the last clause needs flag 256 clear while the second clause
            // needs it set. So selectCurrentSprite is reached only at other difficulty levels.
            if ((selectedIndex = findSelectedIndex()) == 0
                    && (selectedActor.flags & 256) != 0
                    && keyState != 0
                    && (difficultyLevel != 1
                            || (difficultyLevel == 1 && (selectedActor.flags & 256) == 0))) {
                selectCurrentSprite();
            }
            drawPointer(0);
        }
    }

    /**
     * Builds the two bar animations that updateCelebration draws every frame, so it has to run
     * first.
     */
    private static void initCelebration() {
        allowInput = false;
        if (gameState == 40) {
            int counter;
            if (tier == 5) {
                turnCount = 4;
                lockResource(212);
            } else {
                // Bit 1 of finalMatchPoint with a home lead gives four loops and starts blinkCounter at 0.
                // Otherwise there are no loops and blinkCounter starts at 30, so state 41 passes
                // its 30 frame wait at once.
                if ((finalMatchPoint & 1) != 0 && scores[0] > scores[1]) {
                    lockResource(216);
                    counter = 4;
                    blinkCounter = 0;
                } else {
                    lockResource(215);
                    counter = 0;
                    blinkCounter = 30;
                }
                turnCount = counter;
                lockResource(211);
            }
            lockResource(188);
        }
        centerEffect = createEntry(12, 17);
        int[] bar;
        int startY;
        int endY;
        if (gameState == 40) {
            bar = centerEffect;
            startY = 88;
            endY = 107;
        } else {
            bar = centerEffect;
            startY = 88;
            endY = 102;
        }
        setSpritePosition(bar, startY, endY);
        centerEffect[7] = 8;
        centerEffect[10] = 0;
        centerEffect[6] = -1;
        leftEffect = createEntry(12, 17);
        setSpritePosition(leftEffect, 44, 110);
        queueAnimation(leftEffect, 0, false);
        // Taking abs after the remainder keeps the frame in 0 to 2 for every int.
        // Integer.MIN_VALUE % 3 is -2, while abs applied first would leave MIN_VALUE negative.
        hitCount = Math.abs(random.nextInt() % 3);
        leftEffectPalette = Math.abs(random.nextInt() % 3);
        int nextState;
        // Only state 32 continues to 33; every other caller continues at 41.
        if (gameState == 32) {
            resetSprites(false);
            queueAnimation(awayTeam.attributes, 4, false);
            turnCount = 1;
            playAnimation(animStates, 3);
            bannerType = 1;
            lockResource(191);
            nextState = 33;
        } else {
            centerEffect[10] = 1;
            leftEffect[10] = 1;
            nextState = 41;
        }
        gameState = nextState;
        cameraX = 0;
        cameraY = 0;
        stepCount = 0;
        needsRedraw = false;
        syncResources();
    }

    private static void updateCelebration() {
        allowInput = false;
        int startOffset = 0;
        blinkCounter++;
        // visibleHeight grows one pixel per frame up to 60, sliding the panel from y -60 to 0 and
        // widening the clip with it.
        int visibleHeight = Math.min(blinkCounter, 60);
        graphics.setClip(0, 0, 176, visibleHeight);
        drawSkyBackground(graphics, 0, -60 + visibleHeight);
        drawBackground(true, 204 + visibleHeight);
        if (gameState == 33) {
            drawScoreBanner(visibleHeight);
            // cursorPixels slides in from the right 3 px per frame, e.g. x 116 at frame 20.
            setSpritePosition(cursorPixels, 176 - blinkCounter * 3, 113 + visibleHeight);
            updateAndDrawSprite(cursorPixels, graphics);
            awayTeam.attributes[3] = (short) (125 + visibleHeight);
            updateAndDrawSprite(awayTeam.attributes, graphics);
        }
        if (turnCount > 0) {
            sprites[17].palette = hitCount;
            updateAndDrawSprite(centerEffect, graphics);
            sprites[17].palette = leftEffectPalette;
            updateAndDrawSprite(leftEffect, graphics);
            // turnCount drops only when the leftEffect animation completes; the left bar just
            // rerolls its frame.
            if (isAnimationDone(leftEffect)) {
                leftEffectPalette = Math.abs(random.nextInt() % 3);
                turnCount--;
            }
            if (isAnimationDone(centerEffect)) {
                hitCount = Math.abs(random.nextInt() % 3);
            }
        }
        if (gameState == 33) {
            if (blinkCounter <= 60 && (keyState & 0x10040) == 0) {
                drawSoftKeys(67108864, false);
            } else {
                releaseMenuSprites();
                bannerType = 1;
                if (gameDecided) {
                    if (scores[0] > scores[1]) {
                        setState(37);
                    } else {
                        setState(38);
                    }
                } else if ((keyState & 0x10040) != 0) {
                    endHomeRunTrot();
                    startWipe();
                } else {
                    gameState = 23;
                }
            }
        } else if (gameState == 41) {
            if (blinkCounter > 30) {
                int winner = 0;
                // winner is 1 only with bit 2 of finalMatchPoint set and a strictly higher scores[1]; a tie
                // keeps 0.
                if ((finalMatchPoint & 2) != 0 && scores[1] > scores[0]) {
                    winner = 1;
                }
                Object[] images;
                int imageIndex;
                if (tier == 5) {
                    images = assets;
                    imageIndex = 212;
                } else {
                    images = assets;
                    imageIndex = 211;
                }
                Image image = (Image) images[imageIndex];
                drawSlot(graphics, 18, 42, 140, 150, 0, true);
                Graphics target;
                Image image2;
                int imageX;
                int imageY;
                if (tier == 5) {
                    target = graphics;
                    image2 = image;
                    imageX = 88;
                    imageY = 85;
                } else {
                    target = graphics;
                    image2 = image;
                    imageX = 88;
                    imageY = 91;
                }
                target.drawImage(image2, imageX, imageY, 17);
                resetTextMetrics();
                if (winner == 1 && turnCount == 0 && blinkCounter > 120) {
                    drawTextAligned((getString(12320777)), 88, 51, 2, 1, false);
                } else {
                    if (tier == 5) {
                        drawTextAligned(
                                (getString(12320778) + getWinnerName() + (char) 33),
                                88, 50, 2, 1, false);
                    } else {
                        drawTextAligned(
                                (getString(12320776) + labelTable[winner]),
                                88, 51, 2, 1, false);
                    }
                }
                if (turnCount == 0 && blinkCounter > 120) {
                    stepCount++;
                    if (tier == 5) {
                        graphics.setClip(0, 0, 176, 204);
                    } else {
                        int clipX;
                        Graphics clipTarget;
                        int clipY;
                        int clipW;
                        int clipH;

                        if (stepCount > 10) {
                            clipX = 0;
                            clipY = 0;
                            clipTarget = graphics;
                            clipW = 176;
                            clipH = 204;
                        } else {
                            clipX = 0;
                            // The clip band opens around row 102, growing by 10 px up and 21 px in
                            // height per step. For example, step 5 gives y 52 and height 105.
                            // After step 10 the whole 176 by 204 screen is used.
                            clipY = 102 - 10 * stepCount;
                            clipTarget = graphics;
                            clipW = 176;
                            clipH = 21 * stepCount;
                        }
                        clipTarget.setClip(clipX, clipY, clipW, clipH);
                        drawEndScreen(winner == 0);
                    }
                    if (stepCount > 10) {
                        updateAndDrawSprite(indexArrayC, graphics);
                        String label;
                        int labelX;
                        int labelY;
                        if (tier != 5) {
                            label = getString(12255282);
                            labelX = 88;
                            labelY = 193;
                        } else {
                            label = getString(12255282);
                            labelX = 88;
                            labelY = 164;
                        }
                        drawText(label, labelX, labelY, 2, 1, graphics);
                        if (keyState != 0) {
                            unlockResource(212);
                            unlockResource(211);
                            unlockResource(188);
                            releaseMenuSprites();
                            clearLayers();
                        }
                    }
                }
            }
            // A key in mask 0x10040 sets blinkCounter to 120 and clears turnCount. The next
            // frame's increment then passes the 120 test and the reveal starts at once.
            if (blinkCounter < 120 || turnCount > 0) {
                graphics.setClip(0, 0, 176, 204);
                drawSoftKeys(67108864, false);
                if ((keyState & 0x10040) != 0) {
                    blinkCounter = 120;
                    turnCount = 0;
                }
            }
        }
        canRedraw = false;
    }

    /**
     * Both animations are removed and the fields nulled, so nothing may draw them after this call.
     */
    private static void releaseMenuSprites() {
        removeSprite(centerEffect);
        centerEffect = null;
        removeSprite(leftEffect);
        leftEffect = null;
        syncResources();
    }

    private static void startHomeRunTrot() {
        allowInput = false;
        if (!summaryShown && gameDecided) {
            setState(scores[0] > scores[1] ? 37 : 38);
            canRedraw = false;
            return;
        }
        // Start position in pixels is 66816 >> 7 = 522 and 52928 >> 7 = 413.
        activeSprite.posX = 66816;
        activeSprite.posY = 52928;
        activeSprite.currentBase = 3;
        activeSprite.targetBase = 4;
        activeSprite.changeHeading();
        activeSprite.state = 4;
        moveCameraTo(0, 0, activeSprite, false);
        countdown = 2000;
        resetSprites(true);
        actorPool[2].drawEnabled = false;
        gameState = 24;
    }

    private static void updateCountdown() {
        allowInput = false;
        countdown -= frameTicks;
        // Ends on the same countdown field that updateInPlay uses, or early on a key in mask
        // 0x10040.
        if (countdown > 0 && (keyState & 0x10040) == 0) {
            updateCamera(88, 102);
            drawSoftKeys(67108864, false);
            return;
        }
        endHomeRunTrot();
        startWipe();
        unlockResource(191);
        syncResources();
    }

    private static void endHomeRunTrot() {
        clearRunnersAfterHomeRun();
        removeActiveRunner();
    }

    // The first 1024 request only marks bit 0x1000 and is not shown.
    private static boolean tryShowTip(int pageResource, int flagBit, int x, int y) {
        if (flagBit == 1024 && (tipsShown & 0x1000) <= 0) {
            tipsShown |= 0x1000;
            return false;
        }
        // The prompt shows only while the bit is still clear in canUnlockBits. Once
        // updateTip adds it, that flag is never prompted again.
        if (tipsEnabled && (tipsShown & flagBit) <= 0) {
            if (gameState == 18 || gameState == 21) {
                clearBannerArea(0);
            }
            // Slots 0 to 4 hold the resource id, the flag, the position and the state to return
            // to. updateTip and loadTip read them back.
            tipState[0] = pageResource;
            tipState[1] = flagBit;
            tipState[2] = x;
            tipState[3] = y;
            tipState[4] = gameState;
            if (flagBit == 1024) {
                playAnimation(currentTeam.attributes, 7);
                // Bit 0 of attribute 8 is cleared for the prompt. It is set again on confirm only
                // when cooldownLeft is 1.
                currentTeam.attributes[8] &= -2;
            } else if (flagBit == 512) {
                playAnimation(powerMeter, 3);
            }
            setState(39);
            return true;
        }
        return false;
    }

    private static void loadTip() {
        allowInput = false;
        lockResource(tipState[0]);
        syncResources();
        if (phase != 3) {
            setScreenMode(0);
        }
        needsRedraw = false;
        gameState = 12;
    }

    private static void updateTip() {
        if (!needsRedraw || tipState[1] == 1024 || tipState[1] == 512) {
            drawHelpPage(true);
            needsRedraw = true;
        }
        // Only keys in mask 0x400040 close the prompt. The flag is recorded before the state
        // switch, so tryShowTip refuses it afterwards.
        if ((keyState & 0x400040) != 0) {
            if (tipState[1] == 512) {
                resetMeters();
            } else if (tipState[1] == 1024) {
                playAnimation(currentTeam.attributes, 1);
                currentTeam.attributes[8] |= currentTeam.side == 1 ? 1 : 0;
            }
            tipsShown |= tipState[1];
            unlockResource(tipState[0]);
            syncResources();
            needsRedraw = false;
            setState(tipState[4]);
        }
        canRedraw = false;
    }

    private static void startWalk() {
        Actor candidate;
        // Column 25 of the outgoing unit is incremented before activeSprite switches to the
        // candidate.
        if ((candidate = findStrongestSprite()) != null && candidate.currentBase == 3 && countRanksBelow(candidate) > 2) {
            unitStats[activeSprite.unitIndex][25]++;
            activeSprite = candidate;
        }
        resetState(true);
        resetSprites(true);
        moveCameraTo(0, 0, activeSprite, false);
        Actor.aimed = true;
        blinkCounter = 0;
        activeSprite.drawEnabled = true;
        setState(11);
    }

    private static void updateWalk() {
        updateCamera(88, 102);
        // When the first operand holds, blinkCounter is incremented even if gameDecided alone
        // decides the result. Counting begins only once blinkCounter is nonzero or activeSprite
        // has flag 4. It then ends after 10 frames with busyCount at or below zero.
        if ((blinkCounter != 0 || (activeSprite != null && (activeSprite.flags & 4) != 0))
                && (++blinkCounter >= 10 && statIndex <= 0 || gameDecided)) {
            checkGameEnd(false);
            if (gameDecided) {
                canRedraw = false;
                setState(scores[0] > scores[1] ? 37 : 38);
                return;
            }
            startWipe();
        }
    }

    private static void clearInputFlags() {
        allowInput = false;
        canRedraw = false;
    }

    private static void startNewGame() {
        allowInput = false;
        resetState(true);
        selectedActor.updateEnabled = false;
        selectedActor.drawEnabled = false;
        // renderer is placed at pixel 630, 450 (80640 >> 7, 57600 >> 7).
        selectedActor.posX = 80640;
        selectedActor.posY = 57600;
        selectedActor.flags = 0;
        clearFieldersReady();
        clearSelections();
        // Only units 1 to 9 are reset; index 0 is left as it is.
        for (int i = 1; i <= 9; ++i) {
            actorPool[i].rampStep = 0;
            actorPool[i].posX = 0;
            actorPool[i].posY = 0;
        }
        // Team x positions mirror around 80640: 149760 + 11520 and 97792 + 63488 both equal
        // 161280.
        initSprites(2, activeTeam == 0 ? 149760 : 11520, 14080);
        needsRedraw = false;
        canRedraw = true;
        fadeOutDone = true;
        blinkCounter = 0;
        summaryShown = true;
        pendingState = 54;
    }

    private static void runCutsceneScript() {
        allowInput = false;
        canRedraw = true;
        graphics.setClip(0, 0, 176, 204);
        updateCamera(88, 102);
        // Each case fires on exactly one frame number, so the script relies on blinkCounter rising
        // by one per call. At 310 the counter is set to 0 before the increment below and ends at
        // 1. The skip key sets it to 0 after the increment.
        switch (blinkCounter) {
            case 5:
                queueSprite(activeTeam == 0 ? 149760 : 11520, 51840);
                break;
            case 17:
                queueSprite(activeTeam == 0 ? 97792 : 63488, 68736);
                break;
            case 35:
                actorPool[7].posX = 39040;
                actorPool[7].posY = 25216;
                actorPool[8].posX = 80512;
                actorPool[8].posY = 19456;
                actorPool[9].posX = 122496;
                actorPool[9].posY = 25216;
                actorPool[3].placeWithAltHorizon(108288, 48256);
                break;
            case 40:
                actorPool[4].placeWithAltHorizon(80640, 39040);
                break;
            case 45:
                actorPool[6].placeWithAltHorizon(73728, 39936);
                break;
            case 50:
                actorPool[5].placeWithAltHorizon(52992, 48256);
                break;
            case 85:
                actorPool[2].placeWithAltHorizon(80640, 62080);
                break;
            case 90:
                actorPool[1].placeWithAltHorizon(80640, 47872);
                moveCameraTo(0, 0, actorPool[1], true);
                break;
            case 200:
                startWarmUpThrow(2, 3);
                // Offsets 8064 and 8576 are 63 and 67 pixels in fixed point.
                queueSprite(actorPool[7].posX + 8064, actorPool[7].posY + 8576);
                break;
            case 220:
                startWarmUpThrow(5, 2);
                queueSprite(actorPool[8].posX, actorPool[8].posY + 8576);
                break;
            case 221:
                actorPool[5].moveTo(55296, 45824);
                break;
            case 240:
                startWarmUpThrow(4, 1);
                queueSprite(actorPool[9].posX - 8064, actorPool[9].posY + 8576);
                break;
            case 241:
                actorPool[4].moveTo(93696, 39936);
                break;
            case 260:
                startWarmUpThrow(3, 4);
                moveCameraTo(0, 0, actorPool[1], true);
                break;
            case 261:
                actorPool[3].moveTo(104448, 44544);
                break;
            case 280:
                startWarmUpThrow(2, 5);
                moveCameraTo(0, 0, actorPool[1], true);
                break;
            case 310:
                setState(55);
                blinkCounter = 0;
                break;
        }
        blinkCounter++;
        if ((keyState & 0x410040) != 0) {
            setState(55);
            blinkCounter = 0;
        }
    }

    private static void showSummaryScreen() {
        allowInput = false;
        canRedraw = false;
        if (!needsRedraw) {
            graphics.setClip(0, 0, 176, 204);
            updateCamera(88, 102);
        }
        drawLabeledSlot(graphics, 24, 37, 120, 130, 0,
                "^" + labelTable[anchorY] + " " + getString(12255285), 1, true);
        for (int i = 0; i < 9; ++i) {
            int row;
            // Only one wrap is applied, so rows stay in 0 to 8 only while currentPlayer for the
            // group is at most 8. For example, start 3 with i 7 gives 10, drawn as row 1. A
            // negative sum is clamped to 0, not wrapped.
            if ((row = battingSlots[anchorY] + i) > 8) {
                row -= 9;
            } else if (row < 0) {
                row = 0;
            }
            // labels hold 20 entries per group, and lineups maps a row to its entry within the
            // group.
            int index = anchorY * 20 + lineups[anchorY][row];
            drawText((i + 1) + "- " + labels[index], 58, 59 + 11 * i, 2, 0, graphics);
        }
        graphics.setClip(0, 0, 176, 204);
        drawSoftKeys(67108864, false);
        // The summary leaves on a key in mask 0x410040, or by itself at frame 40.
        if ((keyState & 0x410040) != 0 || blinkCounter == 40) {
            setState(56);
        }
        blinkCounter++;
    }

    private static void restoreSavedGame() {
        allowInput = false;
        fadeOutDone = false;
        freeSprites();
        // State 5 follows only when activeTeam is not 0; team 0 goes to state 0.
        summaryShown = activeTeam != 0;
        for (int i = 1; i <= 9; ++i) {
            actorPool[i].rampStep = 0;
            actorPool[i].posX = 0;
            actorPool[i].posY = 0;
        }
        setState(summaryShown ? 5 : 0);
    }

    private static void drawFieldingIntro() {
        if (blinkCounter >= 120) {
            drawFielderNames();
        }
        drawMapBackground();
        String teamLine = "^" + labelTable[activeTeam];
        String messageLine = "^" + getString(12255284);
        int width = Math.max(measureText(teamLine), measureText(messageLine)) + 12;
        // The shift binds looser than the minus, so this is (176 - width) / 2, e.g. x 38 for width
        // 100.
        drawSlot(graphics, 176 - width >> 1, 175, width, 37, 0, true);
        drawText(teamLine, 88, 184, 2, 1, graphics);
        drawText(messageLine, 88, 194, 2, 1, graphics);
        graphics.setClip(0, 0, 176, 204);
        drawSoftKeys(67108864, false);
    }

    private static void drawFielderNames() {
        // This translate is undone below, since later drawing in the frame uses screen
        // coordinates.
        graphics.translate(-cameraX, -cameraY);
        for (int i = 1; i <= 9; ++i) {
            // Each label sits 33 px above its unit's pixel position.
            drawText(labels[actorPool[i].unitIndex], actorPool[i].posX >> 7, (actorPool[i].posY >> 7) - 33, 2, 1, graphics);
        }
        graphics.translate(cameraX, cameraY);
    }

    private static void startWarmUpThrow(int unit, int target) {
        clearFieldersReady();
        actorPool[unit].holdsBall = true;
        selectedActor.posX = actorPool[unit].posX;
        selectedActor.posY = actorPool[unit].posY;
        selectedActor.updateEnabled = true;
        selectedActor.drawEnabled = true;
        Actor.ballActor.drawEnabled = true;
        actorPool[unit].throwToBase(target);
    }

    private static void drawMapBackground() {
        // 0x210 and 0x2dc are 528 and 732 pixels, so the two frames sit 204 px apart at row 508.
        backLayer.drawFrame(graphics, 0, 0x210 - cameraX, 0x1fc - cameraY, 0, 0, 0);
        backLayer.drawFrame(graphics, 1, 0x2dc - cameraX, 0x1fc - cameraY, 0, 0, 0);
    }

    private static void returnToTitle() {
        allowInput = false;
        // For tier 5, rebuildLayout runs both before and after the switch to state 58.
        if (tier == 5) {
            clearLayers();
        }
        canRedraw = false;
        needsRedraw = false;
        lockResource(191);
        syncResources();
        statusText = getString(12255286);
        setState(58);
        blinkCounter = 0;
        if (tier == 5) {
            clearLayers();
        }
    }

    /**
     * Pages are 0 for the board, 1 and 2 for the two cards, and 10/11 and 20/21 for the bonusA and
     * bonusB tables. Key 0x8000 maps 10 and 20 back to 1 and 2, otherwise steps down and stays at
     * 0. Key 0x10040 steps up, jumps from 11 to 2, and leaves from 2 or 21 through rebuildLayout.
     * Key 0x1000 opens 10 from 1 and 20 from 2.
     */
    private static void updateResultPages() {
        allowInput = false;
        canRedraw = false;
        if (!needsRedraw) {
            boolean homeWins = scores[bonusA] > scores[bonusB];
            int paintFlags;
            paintScreen(paintFlags = 0x10000 | (blinkCounter > 0 ? 1 : 0));
            Graphics target;
            int teamIndex;

            switch (blinkCounter) {
                case 0: {
                    drawBracket(30, 68);
                    drawBoardEntry(graphics, 17, 102, 142, bonusB, bonusA, !homeWins);
                    drawBoardEntry(graphics, 17, 146, 142, bonusA, bonusB, homeWins);
                    break;
                }
                case 1:
                    drawPlayerCard(graphics, bonusA, homeWins, 8, 54);
                    break;
                case 2:
                    drawPlayerCard(graphics, bonusB, !homeWins, 8, 54);
                    break;
                case 10:
                    drawAttributeTable(graphics, bonusA, 8, 54);
                    break;
                case 11: {
                    target = graphics;
                    teamIndex = bonusA;
                    drawTotalsTable(target, teamIndex, 8, 54);
                    break;
                }
                case 20:
                    drawAttributeTable(graphics, bonusB, 8, 54);
                    break;
                case 21: {
                    target = graphics;
                    teamIndex = bonusB;
                    drawTotalsTable(target, teamIndex, 8, 54);
                    break;
                }
                default:
                    break;
            }
        }
        int previousPage = blinkCounter;
        int next;
        if ((keyState & 0x8000) != 0) {
            switch (blinkCounter) {
                case 0:
                    break;
                case 10: case 20: {
                    next = blinkCounter / 10;
                    blinkCounter = next;
                    break;
                }
                default: {
                    next = blinkCounter - 1;
                    blinkCounter = next;
                    break;
                }
            }
        } else if ((keyState & 0x10040) != 0) {
            switch (blinkCounter) {
                case 2: case 21:
                    clearLayers();
                    break;
                case 11: {
                    next = 2;
                    blinkCounter = next;
                    break;
                }
                default: {
                    next = blinkCounter + 1;
                    blinkCounter = next;
                    break;
                }
            }
        } else if ((keyState & 0x1000) != 0) {
            switch (blinkCounter) {
                case 1: case 2: {
                    next = blinkCounter * 10;
                    blinkCounter = next;
                    break;
                }
                default:
                    break;
            }
        }
        // needsRedraw stays true while the page is unchanged, so the panel is painted only on the
        // frame after a page change.
        needsRedraw = previousPage == blinkCounter;
    }

    private static void drawBoardEntry(
            Graphics graphics,
            int x, int y, int width,
            int teamIndex, int otherIndex,
            boolean highlight) {
        String roleLabel = getString(highlight ? 12255287 : 12255289);
        // rank falls back to findResourceIndex, and -1 in winningPitcher or losingPitcher means no override. A
        // highlighted team without a winningPitcher entry still takes its losingPitcher entry.
        int rank = findSlotIndex(teamIndex, 1);
        byte[] table;
        if (highlight && winningPitcher[teamIndex] != -1) {
            table = winningPitcher;
            rank = table[teamIndex];
        } else if (losingPitcher[teamIndex] != -1) {
            table = losingPitcher;
            rank = table[teamIndex];
        }
        // labels use 20 entries per team with the rank at offset 11, and playerStats use 9 rows
        // per team.
        int labelIndex = teamIndex * 20 + 11 + rank;
        int statsIndex = teamIndex * 9 + rank;
        drawLabeledRow(graphics, x, y, width, teamIndex, labels[labelIndex], roleLabel, 4);
        short valueA = playerStats[statsIndex][23];
        short valueB = playerStats[statsIndex][20];
        int total = 0;
        // Columns 21 to 24 of all nine equipped units of the other team are summed into the third
        // tag.
        for (int slot = 0; slot < 9; ++slot) {
            int unit = otherIndex * 20 + lineups[otherIndex][slot];
            total += unitStats[unit][21] + unitStats[unit][22] + unitStats[unit][23] + unitStats[unit][24];
        }
        drawTag(graphics, x - 1, y + 13, 1, 12255292, Integer.toString(valueB));
        drawTag(graphics, x + 57, y + 13, 1, 12255293, Integer.toString(valueA));
        drawTag(graphics, x + 115, y + 13, 0, 12255294, Integer.toString(total));
    }

    // Tiles frame 1 in 60 pixel steps; a partial rest is drawn aligned to the right end.
    private static void drawBarSegments(
            Graphics graphics,
            int x,
            int y,
            int width) {
        int limit = x + width;
        for (; x + 60 <= limit; x += 60) {
            teamTabSprite.drawFrame(graphics, 1, x, y, 0, 0, 0);
        }
        // A rest narrower than 60 is covered by one frame ending at limit, overlapping the last
        // tile. For example, width 150 draws at x, x+60 and x+90. With width below 60 that frame
        // starts left of x.
        if (x < limit) {
            teamTabSprite.drawFrame(graphics, 1, limit - 60, y, 0, 0, 0);
        }
    }

    private static void drawTeamHeader(Graphics graphics, int x, int y, int width, int index) {
        teamTabSprite.palette = index;
        teamTabSprite.drawFrame(graphics, 0, x, y, 0, 0, 0);
        drawText(textTable[index], x + 12 + 1, y + 2, 2, 1, GameScreen.graphics);
        // The bar starts 26 px in and is 26 px shorter, so it still ends at x + width.
        drawBarSegments(graphics, x + 26, y + 11, width - 26);
    }

	private static void drawLabeledRow(Graphics g, int x, int y, int width, int index, String label, String value, int badge)
	{
		drawTeamHeader(g, x, y, width, index);
		drawText(label, x + 26, y + 1, 2, 0, graphics);
		drawText(value, x + 130, y + 1, 2, 2, graphics);
		if (badge == 5 || badge == 4)
		{
			badgeRenderer.drawFrame(g, badge, x + 131, y + 0, 0, 0, 0);
		}
	}

	/**
	 * Each slot owns nine consecutive playerStats rows starting at slot * 9. This returns the 0..8
	 * offset of the first row whose column 26 equals role, or -1 if there is none.
	 */
	private static int findSlotIndex(int slot, int role)
	{
		int player = -1;
		int slotStart = slot * 9;

		for (int i = 0; i < 9; i++)
		{
			if (playerStats[slotStart + i][26] == role)
			{
				player = i;
				break;
			}
		}
		return player;
	}

	private static void drawPlayerCard(Graphics g, int slot, boolean isWinner, int x, int y)
	{
		drawTeamHeader(g, x, y, 161, slot);

		int selectedPosition = findSlotIndex(slot, 1);

		// A reserve card with no winningPitcher entry still falls back to awaySquad3. The position used must
		// be 0..8, because it indexes the slot's nine rows and the name at labels[slot * 20 + 11 +
		// position].
		if (isWinner && winningPitcher[slot] != -1)
		{
			selectedPosition = winningPitcher[slot];
		}
		else if (losingPitcher[slot] != -1)
		{
			selectedPosition = losingPitcher[slot];
		}

		String string = getString(isWinner ? 12255288 : 12255290);
		String winLossText = "";

		if (tier >= 2)
		{
			int first = pitchingStats[slot * 9 + selectedPosition][0] + (isWinner ? 1 : 0);
			short second = pitchingStats[slot * 9 + selectedPosition][1];
			// Reserve cards add 1 to the first number and others add 1 to the second. Stats 3 and
			// 2 show " (4-2)" for a reserve and " (3-3)" otherwise.
			winLossText = new StringBuffer().append(" (").append(first).append("-").append(second + (isWinner ? 0 : 1)).append(")").toString();
		}

		int rowY = y + 18;
		drawText(new StringBuffer().append(string).append(":").toString(), x + 24, rowY, 2, 2, graphics);
		drawText(new StringBuffer().append(labels[slot * 20 + 11 + selectedPosition]).append(winLossText).toString(), x + 26, rowY, 2, 0, graphics);

		int benchPosition = 1;
		short roleIndex = playerStats[slot * 9 + selectedPosition][26];
		int benchSlot;

		// Roles 1 and then 2 are checked, and the loop stops at the first role with no row, so
		// role 2 is never shown when role 1 is missing. The role the selected row already holds is
		// skipped, as are rows whose column 24 is not above 0.
		while (benchPosition <= 2 && (benchSlot = findSlotIndex(slot, benchPosition)) != -1)
		{
			if (benchPosition != roleIndex && playerStats[slot * 9 + benchSlot][24] > 0)
			{
				String record = "";
				if (tier >= 2)
				{
					int count = pitchingStats[slot * 9 + benchSlot][7] + 1;
					record = new StringBuffer().append(" (").append(count).append(")").toString();
				}
				rowY += 11;
				drawText(
						new StringBuffer().append(getString(12255291)).append(":").toString(),
						x + 24, rowY, 2, 2, graphics);

				drawText(
						new StringBuffer().append(labels[slot * 20 + 11 + benchSlot]).append(
								record).toString(), x + 26, rowY, 2, 0, graphics);
			}
			benchPosition++;
		}

		int firstColumnY = y + 45;
		int secondColumnY = y + 72;
		int firstCount = 0;
		int secondCount = 0;

		// Each team's labels and unitStats form a block of 20 entries starting at slot * 20, and
		// lineups values index into that block. At most two units are listed per column.
		for (int i = 0; i < 9; i++)
		{
			int unit = slot * 20 + lineups[slot][i];
			short firstStat = unitStats[unit][24];
			short secondStat = unitStats[unit][28];

			if (firstStat > 0 && firstCount < 2)
			{
				firstCount++;
				drawText(
						new StringBuffer().append(labels[unit]).append(" (").append(firstStat).append(" ").append(
						getString(12189716)).append(")").toString(),
						x + 45, firstColumnY, 2, 0, graphics);

				firstColumnY += 11;
			}

			if (secondStat > 0 && secondCount < 2)
			{
				secondCount++;
				drawText(
						new StringBuffer().append(labels[unit]).append(" (").append(secondStat).append(" ").append(
						getString(12189718)).append(")").toString(),
						x + 66, secondColumnY, 2, 0, graphics);

				secondColumnY += 11;
			}
		}

		// A heading is drawn only when its column listed at least one unit, at that column's
		// starting y.
		if (firstCount > 0)
		{
			drawText(
					new StringBuffer().append(getString(12255247)).append(":").toString(),
					x + 43, y + 45, 2, 2, graphics);
		}

		if (secondCount > 0)
		{
			drawText(
					new StringBuffer().append(getString(12255248)).append(":").toString(),
					x + 64, y + 72, 2, 2, graphics);
		}

		drawText(getString(12255295), x + 80, y + 124, 2, 1, graphics);
	}

	private static void drawAttributeTable(Graphics g, int slot, int x, int y)
	{
		drawTeamHeader(g, x, y, 161, slot);

		//Draw table headings
		badgeRenderer.drawFrame(
				g, 4, x + 27, y + 0, 0, 0, 0);

		drawText(getString(12255296), x + 83, y + 0, 2, 1, graphics);
		drawText(getString(12255297), x + 101, y + 0, 2, 1, graphics);
		drawText(getString(12255298), x + 119, y + 0, 2, 1, graphics);
		drawText(getString(12255299), x + 137, y + 0, 2, 1, graphics);
		y += 16;

		for (int i = 0; i < 9; i++)
		{
			int labelIndex = slot * 20 + 11 + i;
			int statIndex = slot * 9 + i;
			short value;
			// Only rows with a positive first column are listed
			if ((value = playerStats[statIndex][20]) > 0)
			{
				drawText(labels[labelIndex],
						x - 1, y, 2, 0, graphics);

				drawText(Integer.toString(value),
						x + 83, y, 2, 1, graphics);

				drawText(Integer.toString(playerStats[statIndex][21]),
						x + 101, y, 2, 1, graphics);

				drawText(Integer.toString(playerStats[statIndex][22]),
						x + 119, y, 2, 1, graphics);

				drawText(Integer.toString(playerStats[statIndex][23]),
						x + 137, y, 2, 1, graphics);

				y += 12;
			}
		}
	}

	private static void drawTotalsTable(Graphics g, int slot, int x, int y)
	{
		drawTeamHeader(g, x, y, 161, slot);

		badgeRenderer.drawFrame(
				g, 5, x + 27, y + 0, 0, 0, 0);

		drawText(getString(12255300), x + 65,
				y + 0, 2, 1, graphics);
		drawText(getString(12255297), x + 81,
				y + 0, 2, 1, graphics);
		drawText(getString(12255301), x + 101,
				y + 0, 2, 1, graphics);
		drawText(getString(12255302), x + 119,
				y + 0, 2, 1, graphics);
		drawText(getString(12255298), x + 137,
				y + 0, 2, 1, graphics);
		drawText(getString(12255299), x + 155,
				y + 0, 2, 1, graphics);

		y += 15;
		int firstColumnTotal = 0;
		int secondColumnTotal = 0;
		int thirdColumnTotal = 0;
		int fourthColumnTotal = 0;
		int fifthColumnTotal = 0;
		int sixthColumnTotal = 0;

		for (int i = 0; i < 9; i++)
		{
			int unit = slot * 20 + lineups[slot][i];

			drawText(labels[unit], x - 1,
					y, 2, 0, graphics);

			firstColumnTotal += unitStats[unit][19];
			drawText(Integer.toString(
					unitStats[unit][19]), x + 65, y, 2, 1, graphics);

			secondColumnTotal += unitStats[unit][20];
			drawText(Integer.toString(
					unitStats[unit][20]), x + 81, y, 2, 1, graphics);

			// The third column is the sum of stat columns 21 to 24.
			int combined = unitStats[unit][21] +
					unitStats[unit][22] +
					unitStats[unit][23] +
					unitStats[unit][24];
			thirdColumnTotal += combined;
			drawText(Integer.toString(combined),
					x + 101, y, 2, 1, graphics);

			fourthColumnTotal += unitStats[unit][25];
			drawText(Integer.toString(
					unitStats[unit][25]), x + 119, y, 2, 1, graphics);

			fifthColumnTotal += unitStats[unit][26];
			drawText(Integer.toString(
					unitStats[unit][26]), x + 137, y, 2, 1, graphics);

			sixthColumnTotal += unitStats[unit][27];
			drawText(Integer.toString(
					unitStats[unit][27]), x + 155, y, 2, 1, graphics);
			y += 11;
		}

		// This is the last row's y plus 13, which is 2 px below where the next row would start.
		int totalsY = y - 11 + 13;
		drawBarSegments(g, x, totalsY, 161);

		// Team totals row
		totalsY += 5;
		drawText(getString(12255303), x + 2,
				totalsY, 2, 0, graphics);

		drawText(Integer.toString(firstColumnTotal), x + 65, totalsY, 2, 1, graphics);
		drawText(Integer.toString(secondColumnTotal), x + 81, totalsY, 2, 1, graphics);
		drawText(Integer.toString(thirdColumnTotal), x + 101, totalsY, 2, 1, graphics);
		drawText(Integer.toString(fourthColumnTotal), x + 119, totalsY, 2, 1, graphics);
		drawText(Integer.toString(fifthColumnTotal), x + 137, totalsY, 2, 1, graphics);
		drawText(Integer.toString(sixthColumnTotal), x + 155, totalsY, 2, 1, graphics);
	}

	private static void startCutscene(int type)
	{
		allowInput = false;
		cutsceneType = type;
		setActorsVisible(true);
		resetSprites(true);
		setPanelsVisible(true);
		clearSelections();
		canRedraw = true;
		fadeOutDone = true;
		int startX = 0;
		int startY = 0;
		// Actor 1 is hidden by default, and cases 0, 4 and 5 keep that value.
		int hiddenActor = 1;

		switch (type)
		{
			case 0:
			case 4:
				startX = 80640;
				startY = 57600;
				break;
			case 1:
				startX = 108288;
				startY = 48256;
				hiddenActor = 1;
				break;
			case 2:
				startX = 80640;
				startY = 39040;
				hiddenActor = 2;
				break;
			case 3:
				startX = 52992;
				startY = 48256;
				hiddenActor = 3;
				break;
			case 5:
				// Type 5 also hides actors[1] directly, and actors 7 and 8 stay visible further
				// down.
				actorPool[1].drawEnabled = false;
				startX = 80640;
				startY = 47872;
				break;
			default:
				break;
		}

		actorPool[7].placeAt(startX, startY, anchorY);
		actorPool[8].placeWithLayer(startX, startY, anchorY);

		if (type != 5)
		{
			// The actors are shown through their animations instead
			actorPool[7].drawEnabled = false;
			actorPool[8].drawEnabled = false;
			if (anchorY == 0)
			{
				queueAnimation(scoreArrayA, 3, true);
				queueAnimation(scoreArrayB, 0, true);
			}
			else
			{
				queueAnimation(scoreArrayA, 1, true);
				queueAnimation(scoreArrayB, 2, true);
			}
		}
		else
		{
			actorPool[7].drawEnabled = true;
			actorPool[8].drawEnabled = true;
		}

		actorPool[7].updateEnabled = true;
		actorPool[8].updateEnabled = true;
		moveCameraTo(0, 0, actorPool[7], false);

		Actor actor;
		if ((actor = runnerOnBase(hiddenActor, null)) != null)
		{
			actor.drawEnabled = false;
		}

		blinkCounter = 0;
		setState(34);
	}

	private static void runCutscene()
	{
		allowInput = false;
		blinkCounter++;
		// This clips to the full 176x204 screen, and centerView gets its centre (88, 102).
		graphics.setClip(0, 0, 176, 204);
		updateCamera(88, 102);

		if (cutsceneType != 5)
		{
			// Actor positions are fixed point with 7 fraction bits
			setSpritePosition(scoreArrayA, (actorPool[7].posX >> 7) - cameraX, (actorPool[7].posY >> 7) - cameraY);
			updateAndDrawSprite(scoreArrayA, graphics);
			setSpritePosition(scoreArrayB, (actorPool[8].posX >> 7) - cameraX, (actorPool[8].posY >> 7) - cameraY);
			// 512 is 4 px in fixed point. The second animation is drawn only while that point is
			// above y 68736, which is 537 px.
			int bottom = actorPool[8].posY + 512;
			if (bottom < 68736)
			{
				updateAndDrawSprite(scoreArrayB, graphics);
			}
		}

		drawFieldLayers();
		int finished = 0;

		// The cutscene ends when actors[7].flags is exactly 16, or on any key press.
		if (actorPool[7].flags == 16)
		{
			queueAnimation(scoreArrayA, 20, false);
			finished = 1;
		}

		if (keyState != 0 || finished != 0)
		{
			drawFieldLayers();
			// Entries marked -1 stay -1; the others are reset to their baseSelections value.
			if (lastWinningPitcher[0] != -1)
			{
				lastWinningPitcher[0] = currentPitchers[0];
			}
			if (lastWinningPitcher[1] != -1)
			{
				lastWinningPitcher[1] = currentPitchers[1];
			}
			blinkCounter = 0;
			if (cutsceneType == 4 || cutsceneType == 5)
			{
				running = true;
			}
			fadeOutDone = false;
			startWipe();
		}
	}

	private static void drawCutsceneCaption()
	{
		graphics.setClip(0, 0, 176, 204);
		drawSlot(graphics, 26, 10, 123, 66, 0, false);
		StringBuffer buffer;
		String[] names;
		int teamOffset;
		byte[] lineup;
		int lineupSlot;

		// Type 5 names the opponent player found by findLineupSlot(1); the other types name the
		// player team's current batter.
		if (cutsceneType == 5)
		{
			buffer = new StringBuffer().append(getString(12255249));
			names = labels;
			teamOffset = activeTeam * 20;
			lineup = lineups[activeTeam];
			lineupSlot = fieldPositionOf(1);
		}
		else
		{
			int captionId = cutsceneType == 0 ? 12255251 : 12255250;
			buffer = new StringBuffer().append(getString(captionId));
			names = labels;
			teamOffset = anchorY * 20;
			lineup = lineups[anchorY];
			lineupSlot = battingSlots[anchorY];
		}

		String caption = buffer.append(names[teamOffset + lineup[lineupSlot]]).toString();
		teamEmblem.palette = cutsceneType == 5 ? activeTeam : anchorY;
		teamEmblem.drawFrame(graphics, 1, 32, 18, 0, 0, 0);
		drawTextAligned(caption, 76, 18, 2, 0, false);
		drawText(getString(12255282), 88, 56, 2, 1, graphics);
	}

	private static void startWipe()
	{
		// nextInt() % 2 is -1, 0 or 1, so the absolute value gives wipe 0 or 1.
		wipeStyle = Math.abs(random.nextInt() % 2);
		blinkCounter = 1;
		paused = true;
		setPanelsVisible(false);
		resetSprites(false);
		actorPool[1].drawEnabled = false;
		actorPool[2].drawEnabled = false;
		selectedActor.updateEnabled = false;
		selectedActor.drawEnabled = false;
		canRedraw = false;
		ended = true;
		messagePlaying = false;
		setState(62);
	}

	private static void runWipeOut()
	{
		allowInput = false;
		drawWipeClosing();

		// startWipe leaves stateFrame at 1, so the closing wipe draws eight frames, the last with
		// stateFrame 8. The screen is then filled black and stateFrame goes back to 0 for the
		// opening wipe.
		if (blinkCounter++ >= 8 || !paused)
		{
			blinkCounter = 0;
			setState(63);
			graphics.setColor(0);
			graphics.fillRect(0, 0, 176, 204);
		}
	}

	private static void runWipeIn()
	{
		allowInput = false;

		// On the first frame after the closing wipe (stateFrame 0 to 1), the field is reset and
		// both actors are drawn and presented once. They are then hidden, so the wipe reveals that
		// still frame.
		if (++blinkCounter == 1)
		{
			paused = false;
			reloadGame();
			toggleScoreLayer(true);
			setActorsVisible(true);
			playSound(5);
			graphics.setClip(0, 0, 176, 204);
			setAnimState(awayTeam.attributes, 1, 0, 0, false);
			setAnimState(currentTeam.attributes, 1, 0, 0, false);
			awayTeam.render(graphics);
			currentTeam.render(graphics);
			renderSprites(graphics);
			presentFrame();
			awayTeam.drawEnabled = false;
			currentTeam.drawEnabled = false;
			actorPool[1].drawEnabled = true;
			actorPool[2].drawEnabled = true;
			paused = true;
		}

		drawWipeOpening();

		// When matchMinutes is 5, the next state depends on whether homeRunCount has reached
		// homeRunTarget. Otherwise practice mode goes to state 5 and a match goes to state 0.
		if (blinkCounter >= 8)
		{
			blinkCounter = 0;
			int nextState;
			if (tier == 5)
			{
				if (tier == 5)
				{
					if (derbyAttempts >= attemptsPerRound)
					{
						currentTeam.setIdleFrame();
						nextState = 46;
					}
					else
					{
						resetDerbyAttempt(-1);
						nextState = 61;
					}
					setState(nextState);
				}
			}
			else
			{
				nextState = summaryShown ? 5 : 0;
				setState(nextState);
			}
		}

		// When matchMinutes is 5, actors 1 and 2 are made visible on every frame of the opening
		// wipe.
		if (tier == 5)
		{
			actorPool[1].drawEnabled = true;
			actorPool[2].drawEnabled = true;
		}
	}

	private static void drawWipeOpening()
	{
		graphics.setClip(0, 0, 176, 204);
		graphics.setColor(0);

		if (wipeStyle == 0)
		{
			// Two black triangles shrinking towards opposite corners
			drawBufferRegion(graphics, 0, 0, 176, 204, 0, 0);
			// At frame 8 the edges reach 176 - 184 = -8, so both triangles have collapsed.
			graphics.fillTriangle(0, 0, 176 - blinkCounter * 23, 0, 0, 204 - blinkCounter * 23);
			graphics.fillTriangle(176, 204, blinkCounter * 23, 204, 176, blinkCounter * 23);
			return;
		}

		if (wipeStyle == 1)
		{
			// Reveal one vertical strip per frame
			drawBufferRegion(graphics, (blinkCounter - 1) * 23, 0, 23, 204, 0, 0);
		}
	}

	private static void drawWipeClosing()
	{
		graphics.setClip(0, 0, 176, 204);
		graphics.setColor(0);

		if (wipeStyle == 0)
		{
			// At frame 8 the edges reach 8*23 = 184 and 8*26 = 208, past the 176x204 screen, so
			// the two triangles cover the whole screen when the wipe ends.
			graphics.fillTriangle(176, 0, 176 - blinkCounter * 23, 0, 176, blinkCounter * 26);
			graphics.fillTriangle(0, 204, 0, 204 - blinkCounter * 26, blinkCounter * 23, 204);
		}
		else if (wipeStyle == 1)
		{
			// The black panel slides in from the left 23 px a frame: at frame 1 it starts at x
			// -161 and covers 0..15, and at frame 8 it starts at 0 and covers the whole 176 px
			// width.
			graphics.fillRect((blinkCounter - 8) * 23, 0, 176, 204);
		}

		paused = true;
	}

	public static void setState(int newState)
	{
		// Only one earlier state is kept: if this is called twice in one frame, previousState
		// loses the first state.
		phase = gameState;
		gameState = newState;
	}

	private void updateFrame()
	{
		// The debug key jumps to state 10 from any state except 8 and 15, and returns before
		// anything is drawn this frame.
		if (cheatsOn && (keyState & 0x2000) != 0 && gameState != 8 && gameState != 15)
		{
			setState(10);
			return;
		}

		graphics.setClip(0, 0, 176, 204);
		canRedraw = true;
		allowInput = true;

		// Entry handlers fall through into the state they lead into
		switch (gameState)
		{
			case 0:
				startFirstAtBat();
				break;
			case 1:
				updateResult();
				break;
			case 2:
				finishPitch();
			case 3:
				updateInPlay();
				break;
			case 5:
				startFirstAtBat();
				break;
			case 6:
				updateMenu();
				break;
			case 7:
				updateCpuPitch();
				break;
			case 10:
				startNextInning();
			case 8:
				updateInningSummary();
				break;
			case 9:
				updateBallReady();
				break;
			case 36:
				startWalk();
			case 11:
				updateWalk();
				break;
			case 39:
				loadTip();
			case 12:
				updateTip();
				break;
			case 37:
			case 38:
				endMatch();
			case 13:
			case 14:
				updateTutorialScreen();
				drawResults();
				break;
			case 15:
				loadInning();
				break;
			case 16:
				updateIntro();
				break;
			case 17:
				updateBatterTurn();
				break;
			case 18:
				updateSelection();
				break;
			case 19:
				drawPointer();
				break;
			case 21:
				updateBoardCursor();
				break;
			case 22:
				updatePlay();
				break;
			case 23:
				startHomeRunTrot();
			case 24:
				updateCountdown();
				break;
			case 25:
				initPauseMenu();
			case 26:
				updatePauseMenu();
				break;
			case 27:
				enterOffenseList();
				break;
			case 28:
				enterDefenseList();
				break;
			case 29:
				enterSubstitutionList();
				break;
			case 30:
				initOptions();
			case 31:
				updateOptions();
				break;
			case 32:
			case 40:
				initCelebration();
			case 33:
			case 41:
				updateCelebration();
				break;
			case 34:
				runCutscene();
				break;
			case 35:
				// startCutscene itself moves to state 34, so this case runs only once per
				// cutscene.
				startCutscene(cutsceneType);
				break;
			// State 46 runs both entry handlers, prepareRestart and then initDerbyStandings, before
			// updateOutcome.
			case 46:
				prepareRestart();
			case 42:
				initDerbyStandings();
			case 43:
				updateOutcome();
				break;
			case 44:
				updateDialog();
				break;
			case 45:
				updatePause();
				break;
			case 48:
				drawTitle();
				break;
			case 52:
				clearInputFlags();
				break;
			case 53:
				startNewGame();
				break;
			case 54:
				runCutsceneScript();
				break;
			case 55:
				showSummaryScreen();
				break;
			case 56:
				restoreSavedGame();
				break;
			case 57:
				returnToTitle();
				break;
			case 58:
				updateResultPages();
				break;
			case 59:
				initCheats();
			case 60:
				updateCheats();
				break;
			case 61:
				updateWait();
				break;
			default:
				break;
		}

		if (canRedraw)
		{
			canRedraw = false;
			drawScoreboard();
			drawCountDisplay();

			if (landMarkerColor != -1)
			{
				graphics.setColor(landMarkerColor);
				graphics.setClip(0, 0, 176, 204);
				// Subtraction binds before the shift, so this is (markerX - 512) >> 7. 512 is 4 px
				// in 7-bit fixed point, which centres the 8 px circle on the marker.
				graphics.fillArc(landX - 512 >> 7, landY - 512 >> 7, 8, 8, 0, 360);
			}

			tickPendingText();
			drawSoftKeys();

			// A queued state takes effect only when busyCount is 0. queuedState is left as it is,
			// so it is applied again on every later frame while it stays positive.
			if (actorTimer > 0 && statIndex == 0)
			{
				setState(actorTimer);
			}

			if (messagePlaying)
			{
				if (messageAnim[7] == 2 && messageAnim[4] == 0)
				{
					int banner;
					if (messageAnim[5] == 2)
					{
						banner = 0;
						playEffect(banner, true);
					}
					else if (messageAnim[5] == 1)
					{
						banner = 1;
						playEffect(banner, true);
					}
					else if (messageAnim[5] == 0)
					{
						banner = tier == 5 ? 3 : 2;
						playEffect(banner, true);
					}
				}
				updateAndDrawSprite(messageAnim, graphics);
				if (isAnimationDone(messageAnim))
				{
					messagePlaying = false;
				}
			}

			if (gameState == 3 && !summaryShown && !isDialogOpen)
			{
				drawFooter(false);
			}

			switch (gameState)
			{
				case 3:
					if (summaryShown)
					{
						if (activeSprite != null && activeSprite.type == 1 && !isDialogOpen)
						{
							// In practice mode only this check runs.
							tryShowTip(198, 128, 12976128, 12976138);
						}
						break;
					}
					if (leadRunnerBase() > 0)
					{
						if (leadRunner() != null)
						{
							// The second unlock is tried only if the first returns false.
							if (!tryShowTip(203, 2048, 13303808, 13303819))
							{
								tryShowTip(201, 16, 13172736, 13172749);
							}
							break;
						}
						tryShowTip(202, 4, 13238272, 13238280);
						break;
					}
					if (needsRedraw)
					{
						tryShowTip(200, 8, 13107200, 13107207);
					}
					break;
				case 6:
					if (Actor.runnerCount > 0)
					{
						tryShowTip(199, 64, 13041664, 13041671);
					}
					break;
				case 7:
					if (tier != 5)
					{
						if (blinkCounter == 1)
						{
							tryShowTip(196, 32, 12845056, 12845067);
							break;
						}
						if (blinkCounter == 2)
						{
							tryShowTip(197, 1024, 12910592, 12910603);
						}
					}
					break;
				case 18:
					if (Actor.runnerCount > 0)
					{
						tryShowTip(207, 2, 13565952, 13565959);
						break;
					}
					tryShowTip(204, 1, 13369344, 13369347);
					break;
				case 21:
					if (blinkCounter > 1)
					{
						drawBoard();
					}
					tryShowTip(205, 256, 13434880, 13434883);
					break;
				case 48:
					tryShowTip(206, 512, 13500416, 13500426);
					break;
				default:
					break;
			}

			if (tier == 5 && gameState == 3)
			{
				if ((selectedActor.flags & 1) != 0)
				{
					// The distance is measured from (80640, 57600), the start point of cutscenes 0
					// and 4, and scaled by 128/443: a distance of 886 shows as 256. The short cast
					// wraps any result above 32767.
					hitDistance = (short) ((selectedActor.distanceTo(80640, 57600) << 7) / 443);
				}
				drawCenteredText(new StringBuffer().append("").append(hitDistance).append(getString(11993111)).toString(), 88, 174, 2);
			}
		}

		// This is applied last, so a pending state overrides the queued state and any state a
		// handler set this frame.
		if (pendingState != -1)
		{
			setState(pendingState);
			pendingState = -1;
		}

		// Handlers that clear pauseAllowed, such as the cutscene and the wipes, skip input
		// processing for the whole frame.
		if (allowInput)
		{
			processInput();
			if ((keyState & 0x10000) != 0)
			{
				// stateFrame is saved so the interrupted state can resume its frame count after
				// state 25.
				savedStateFrame = blinkCounter;
				setState(25);
			}
		}

		if (cheatsOn && unlimitedOuts)
		{
			outCount = 0;
			derbyAttempts = 0;
		}
	}

    private void updateScreen()
    {
        switch (gameState) {
        case 1:
            if (blinkCounter < 14 && awayTeam.holdsBall)
            {
                updateMeters();
                resetMeters();
                return;
            }
            break;
        case 3:
            if (umpireCall == 1)
            {
                drawCenteredText('^' + getString(12255234), 88, 173, 1);
                return;
            }
            if (umpireCall == 2)
            {
                drawCenteredText('^' + getString(12255235), 88, 173, 1);
                return;
            }
            break;
        case 7:
            if (screenMode == 2)
            {
                if (tier == 5) {
                    drawDerbyLeaders(3, 20, 75, false);
                }
                drawScrollItem(3, 113, 58, 81, 0, true);
                needsRedraw = false;
                return;
            }
            break;
        case 8:
        case 55:
            drawMapBackground();
            drawSoftKeys(67108864, false);
            return;
        case 11:
            if (activeSprite != null && (activeSprite.flags & 0x2004) == 0 && activeSprite.angle < 64)
            {
                String str;
                if (ascending)
                {
                    str = '^' + getString(12255237);
                }
                else
                {
                    str = '^' + getString(12255236);
                }
                String message = '^' + str;
                drawCenteredText(message, 88, 102, 1);
                return;
            }
            break;
        case 16:
            if (firstRun)
            {
                if (needsRedraw && running)
                {
                    drawBufferRegion(graphics, currentTeam.side == 0 ? 79 : 1, 115, 96, 79, 0, 0);
                }
                // countdown falls by the elapsed frame time. Any other key, or the timer running
                // out, ends the wait.
                countdown = countdown - frameTicks;
                // keep waiting while the timer runs and no key (or only the ignored one) is down
                if (running && countdown > 0 && (keyState == 0 || (keyState & 0x10000) != 0))
                {
                    break;
                }
                // This re-arms the countdown that state 17 then counts down.
                countdown = 3000;
                blinkCounter = 0;
                needsRedraw = false;
                setScreenMode(0);
                setState(17);
                return;
            }
            break;
        case 17:
            if (needsRedraw && running)
            {
                drawBufferRegion(graphics, currentTeam.side == 0 ? 79 : 1, 115, 96, 54, 0, 0);
            }
            countdown = countdown - frameTicks;
            // Input is only honoured once stepCounter has passed 2.
            if (blinkCounter > 2)
            {
                awayTeam.updateEnabled = true;
                awayTeam.state = 4;
                if (running && countdown > 0 && (keyState == 0 || (keyState & 0x10000) != 0))
                {
                    break;
                }
                blinkCounter = 0;
                needsRedraw = false;
                pickBanner();
                setScreenMode(0);
                running = false;
                // Sessions with summaryShown go to state 6 instead of 18.
                if (summaryShown)
                {
                    setState(6);
                    return;
                }
                setState(18);
                return;
            }
            break;
        case 18:
            if (!panelDrawn)
            {
                drawBackHint();
                drawTeamPanel(currentTeam.side == 0 ? 121 : 10, 134, false);
                panelDrawn = true;
                return;
            }
            break;
        case 19:
            if (!panelDrawn)
            {
                drawTeamPanel(currentTeam.side == 0 ? 121 : 10, 134, false);
                panelDrawn = true;
            }
            else
            {
                drawTeamPanel(currentTeam.side == 0 ? 121 : 10, 134, true);
            }
            // Post-increment means the exit happens on the sixth call after stepCounter is reset
            // to 0.
            if (blinkCounter++ > 4)
            {
                awayTeam.state = 4;
                awayTeam.drawEnabled = true;
                currentTeam.drawEnabled = true;
                blinkCounter = 0;
                needsRedraw = false;
                panelDrawn = false;
                setState(21);
                return;
            }
            break;
        case 21:
            if (!panelDrawn)
            {
                drawScrollItem(0, 126, 51, 63, 1, false);
                tickPendingText();
                panelDrawn = true;
                return;
            }
            break;
        case 22:
            if (Actor.statusMessage != null)
            {
                drawText(Actor.statusMessage, 88, 171, 2, 1, graphics);
                return;
            }
            break;
        case 24:
            if ((activeSprite != null) && (activeSprite.targetBase == 4) && (activeSprite.posX > 80640))
            {
                // The second team's name and score come first.
                String str = textTable[bonusB] + "  ^" + scores[bonusB] + " ~- " + textTable[bonusA] + "  ^" + scores[bonusA];
                drawCenteredText(str, 88, 136, 1);
                return;
            }
            break;
        case 34:
            drawCutsceneCaption();
            drawMapBackground();
            return;
        case 45:
        {
            resetTextMetrics();
            String leftLine, rightLine;
            if (derbyRound < 3)
            {
                leftLine = getString(11993108) + " " + derbyRound;
                String secondLine = getString(11993113);
                if (derbyRound == 1)
                {
                    // With one chance left the number 4 is shown, otherwise 2.
                    secondLine = secondLine + 4;
                }
                else
                {
                    secondLine = secondLine + 2;
                }
                rightLine = secondLine + getString(11993114);
            }
            else
            {
                leftLine = getString(11993107);
                rightLine = getString(11993115);
            }
            String msg = rightLine + "||" + getString(12255282);
            // Each line takes 11 pixels, plus 30 for the frame, centred in the 204-pixel height.
            // For example, countTokens of 2 gives 63, and the offset is (204-63)>>1 = 70.
            int height = (countTokens(msg) + 1) * 11 + 30;
            int offset = (204 - height) >> 1;
            drawLabeledSlot(graphics, 28, offset, 160-40, height, 0, leftLine, 1, true);
            // The full 176x204 clip is set again before drawing the message text.
            graphics.setClip(0, 0, 176, 204);
            drawTextAligned(msg, 88, offset + 21 + 11, 2, 1, false);
            if (keyState != 0) {
                setState(61);
                return;
            }
            break;
        }
        case 48:
            if ((keyState & 0x400040) != 0)
            {
                (meterPhase == 0 ? powerMeter : accuracyMeter)[7]--;
                needsRedraw = false;
            }
            updateMeters();
            if ((keyState & 0x400040) != 0)
            {
                int todo = accuracyMeter[5] == 1 ? 6 : 10;
                if (meterPhase == 0)
                {
                    if (powerMeter[7] == 17)
                    {
                        meterFlags = (byte) (meterFlags | 2);
                    }
                    // Each 2 steps away from 17 lose one point. For example, 17 gives 5 and 21
                    // gives 3. The result goes negative from 12 steps away.
                    powerBonus = (byte) (5 - (Math.abs(powerMeter[7] - 17) >> 1));
                    meterScore += powerBonus;
                    powerMeter[12] = 2;
                    meterPhase = accuracyMeter[7] >= todo - 6 ? 1 : 2;
                }
                else
                {
                    int dist = Math.abs(accuracyMeter[7] - todo);
                    if (dist == 0)
                    {
                        if ((meterFlags & 2) != 0)
                        {
                            meterScore += 5;
                        }
                        accuracyBonus = 5;
                        meterFlags = (byte) (meterFlags | 1);
                    }
                    else
                    {
                        if (dist == 1)
                        {
                            meterFlags = (byte) (meterFlags | 4);
                        }
                        // Penalty doubles with distance and is capped at 3 steps: dist 1 gives -2,
                        // dist 2 gives -4, and 3 or more gives -8.
                        accuracyBonus = (byte) -(1 << Math.min(dist, 3));
                    }
                    accuracyMeter[12] = 2;
                    bonusPoints = 14;
                    blinkCounter = 0;
                    setState(1);
                }
            }
            // This is skipped once setState(1) has run this frame, so a finished phase is not
            // scored twice.
            if (gameState != 1 && isAnimationDone(accuracyMeter))
            {
                if (meterPhase != 2)
                {
                    int tmp = accuracyMeter[5] == 1 ? 2 : 1;
                    queueAnimation(accuracyMeter, tmp, false);
                    if (meterPhase == 1)
                    {
                        meterPhase = 2;
                    }
                }
                else
                {
                    accuracyBonus = -8;
                    meterScore -= 10;
                    bonusPoints -= 5;
                    blinkCounter = 0;
                    setState(1);
                }
            }
            resetMeters();
            return;
        case 54:
            drawFieldingIntro();
            return;
        case 61:
            if (tier == 5) {
                drawDerbyLeaders(3, 20, 75, false);
            }

            // The screen is switched and drawn once. Later frames with screenMode 2 fall through.
            if (screenMode != 2)
            {
                switchScreen(2);
                drawScrollItem(3, 113, 58, tier == 5 ? 39 : 81, 0, false);
                restorePreviousGraphics();
                return;
            }
            break;
        case 62:
            runWipeOut();
            return;
        case 63:
            runWipeIn();
            break;
        default:
            break;
        }
    }

    /**
     * This blacks out the 24-pixel bars at the top and bottom of the 176x204 screen. The clip is
     * left on the 156-row band between them (24 + 156 + 24 = 204), so later drawing cannot touch
     * the bars.
     */
    private static void clearHud() {
        graphics.setClip(0, 0, 176, 204);
        graphics.setColor(0);
        graphics.fillRect(0, 0, 176, 24);
        graphics.fillRect(0, 180, 176, 24);
        graphics.setClip(0, 24, 176, 156);
    }

    private static void resetGame()
    {
        menuLabels = null;
        statusText = null;
        menuOptions = (String[][]) null;
        cursor[0] = 0;
        needsRedraw = false;
        setScreenMode(0);
        unlockResource(191);
        unlockResource(192);
        sprites[24] = null;
        syncResources();

        // timer holds the state to return to. Returning to 48 grants 5 bonus points.
        if (phase == 48)
        {
            bonusPoints += 5;
        }
        // The step counter is restored from wavSoundId before the state is re-entered.
        blinkCounter = savedStateFrame;
        setState(phase);
    }

    private static void initSession()
    {
        activeSpriteId = -1;
        activeTeam = bonusA;
        anchorY = bonusB;
        // secondTeam of 0 turns on the summaryShown paths, such as tryAutoMove and state 17.
        summaryShown = anchorY == 0;
        gameDecided = false;
        firstRun = false;
        // Each field array has two entries, one per index 0 and 1, and starts at -1.
        winningPitcher = new byte[]{-1, -1};
        losingPitcher = new byte[]{-1, -1};
        lastWinningPitcher = new byte[]{-1, -1};
        lastLosingPitcher = new byte[]{-1, -1};
        battingSlots = new byte[2];
        scores = new short[2];
        halfInningRuns = new byte[20];
        activeSprite = null;
        ballsCount = 0;
        strikeCount = 0;
        outCount = 0;
        // Rounds count from 1, while the ball and out counters count from 0.
        currentHalf = 1;
        cameraOffsetX = 0;
        cameraOffsetY = 0;
        cameraSteps = 0;
        cameraStepX = 0;
        cameraStepY = 0;
        dirty2 = false;
        paused = false;
        ascending = false;
        isDialogOpen = false;
        bonusActive = false;
        pitchTableReady = new byte[2];
        actorTimer = 0;
        Actor.runnerCount = 0;
        runnersOnBase = new byte[3];
        tagUpRunners = new byte[3];
        hitCount = 0;
    }

    private static void unloadMatch(boolean clearLineups)
    {
        releaseEffects();
        // Slot 0 of units is never released here. Only slots 1 to 15 are cleared.
        for (int i = 1; i < 16; i++)
        {
            if (actorPool[i] != null)
            {
                removeSprite(actorPool[i].attributes);
                actorPool[i] = null;
            }
        }
        awayTeam = null;
        currentTeam = null;
        sprites[4] = null;
        if (layoutRects != null)
        {
            for (int i = 0; i < layoutRects.length; i++)
            {
                removeSprite(layoutRects[i]);
            }
            layoutRects = (int[][]) null;
        }
        removeSprite(cursorPixels);
        removeSprite(centerEffect);
        removeSprite(leftEffect);
        cursorPixels = null;
        centerEffect = null;
        leftEffect = null;
        removeSprite(arrowImage);
        arrowImage = null;
        messagePlaying = false;
        removeSprite(umpireAnim);
        umpireAnim = null;
        removeSprite(flagsArray);
        flagsArray = null;
        removeSprite(colBuffer);
        colBuffer = null;
        focusedActor = null;
        unitStats = (short[][]) null;
        playerStats = (short[][]) null;
        labels = null;
        indexTable = null;
        labelTable = null;
        textTable = null;
        // With false, lineups, currentPitchers, benchHitters and reliefPitchers survive the unload.
        if (clearLineups)
        {
            lineups = (byte[][]) null;
            currentPitchers = null;
            benchHitters = (byte[][]) null;
            reliefPitchers = (byte[][]) null;
        }
        teamEmblem = null;
        frontLayer = null;
        gameState = 0;
        landMarkerColor = -1;
        unlockResource(25);
        unlockResource(26);
        backLayer = null;
        unlockResource(183);
        sprites[6] = null;
        unlockResource(193);
        // sprites[2] is kept and reconfigured instead of released.
        sprites[2].dropCache(1, 0, -1, false);
        sprites[2].dropCache(2, 0, 55, false);
        // This runs after all releases, so the freed resources are processed together.
        syncResources();
    }

    public static void moveCameraTo(int x, int y, Actor target, boolean animate)
    {
        int targetX;
        int offsetY;
        cameraFollow = animate;
        // pick the camera offset from the direction of (x, y)
        if (x == 0 && y == 0)
        {
            // A zero direction never animates a follow, even when animate is true, and uses the
            // centred offset pair.
            cameraFollow = false;
            targetX = 11264;
            offsetY = 13056;
        }
        else if (x == 0)
        {
            if (y > 0)
            {
                targetX = 11264;
                offsetY = 5120;
            }
            else
            {
                targetX = 11264;
                offsetY = 20992;
            }
        }
        else if (y == 0)
        {
            targetX = x > 0 ? 4480 : 18048;
            offsetY = 13056;
        }
        else
        {
            // x is nonzero on this path, so the division is safe. abs_tan is |y/x| scaled by 128.
            // Above 256 means steeper than 2:1 and picks the vertical offset; 64 to 256 picks the
            // diagonal; below 64 picks the horizontal. For example, x=10, y=3 gives 384/10 = 38,
            // which is horizontal.
            int abs_tan = Math.abs((y << 7) / x);
            if (y > 0)
            {
                if (x > 0)
                {
                    if (abs_tan > 256)
                    {
                        targetX = 11264;
                        offsetY = 5120;
                    }
                    else if (abs_tan > 64)
                    {
                        targetX = 4480;
                        offsetY = 5120;
                    }
                    else
                    {
                        targetX = 4480;
                        offsetY = 13056;
                    }
                }
                else if (abs_tan > 256)
                {
                    targetX = 11264;
                    offsetY = 5120;
                }
                else if (abs_tan > 64)
                {
                    targetX = 18048;
                    offsetY = 5120;
                }
                else
                {
                    targetX = 18048;
                    offsetY = 13056;
                }
            }
            else if (x > 0)
            {
                if (abs_tan > 256)
                {
                    targetX = 11264;
                    offsetY = 20992;
                }
                else if (abs_tan > 64)
                {
                    targetX = 4480;
                    offsetY = 20992;
                }
                else
                {
                    targetX = 4480;
                    offsetY = 13056;
                }
            }
            else if (abs_tan > 256)
            {
                targetX = 11264;
                offsetY = 20992;
            }
            else if (abs_tan > 64)
            {
                targetX = 18048;
                offsetY = 20992;
            }
            else
            {
                targetX = 18048;
                offsetY = 13056;
            }
        }
        int finalY = offsetY;
        // This is cleared first so that a snap or an out-of-range move leaves no stale animation
        // queued.
        currentTarget = null;
        if (animate)
        {
            // When animate is true, target must be non-null.
            int dx = target.posX - targetX;
            int dy = target.posY - finalY;
            cameraSteps = 8;
            // Positions are fixed point with 7 fraction bits, hence cameraX << 7. The remaining
            // distance is split evenly over 8 steps, and the integer division drops any remainder.
            cameraStepX = (dx - (cameraX << 7)) / cameraSteps;
            cameraStepY = (dy - (cameraY << 7)) / cameraSteps;
            // A total move under 512 (4 pixels at this scale) on both axes is not animated.
            // cameraSteps is zeroed and the camera snaps to the target below.
            if (Math.abs(cameraSteps * cameraStepX) >= 512 || Math.abs(cameraSteps * cameraStepY) >= 512)
            {
                if (cameraFollow)
                {
                    focusedActor = target;
                    activeX = focusedActor.posX;
                    activeY = focusedActor.posY;
                }
                else
                {
                    activeX = cameraX << 7;
                    activeY = cameraY << 7;
                    cameraOffsetX = 0;
                    cameraOffsetY = 0;
                }
                currentTarget = target;
                pendingOffsetX = targetX;
                pendingOffsetY = finalY;
                return;
            }
            cameraSteps = 0;
        }
        cameraOffsetX = targetX;
        cameraOffsetY = finalY;
        focusedActor = target;
    }

    /**
     * count must be at least 1, because actorSprites[0] becomes the camera target.
     */
    private static void initSprites(int count, int x, int y)
    {
        actorSprites = new Actor[count];
        for (int i = 0; i < count; i++)
        {
            actorSprites[i] = new Actor(17, x, y, 0, 0, false, false);
        }
        currentRingSlot = 0;
        nextRingSlot = 1;
        // ballCount is the next ring slot to use. With one sprite it wraps to 0 at once.
        if (count == 1)
        {
            nextRingSlot = 0;
        }
        focusedActor = actorSprites[currentRingSlot];
        moveCameraTo(0, 0, actorSprites[currentRingSlot], false);
    }

    /**
     * This reuses actorSprites as a ring. With 3 sprites, successive calls use slots 1, 2, 0, 1
     * and so on, and the camera animates to each one.
     */
    private static void queueSprite(int x, int y)
    {
        currentRingSlot = nextRingSlot;
        actorSprites[currentRingSlot].posX = x;
        actorSprites[currentRingSlot].posY = y;
        moveCameraTo(0, 0, actorSprites[currentRingSlot], true);
        nextRingSlot = currentRingSlot + 1;
        if (nextRingSlot >= actorSprites.length) {
            nextRingSlot = 0;
        }
    }

    private static void freeSprites()
    {
        // This does nothing when the sprites were never created or were already freed. Every
        // element must be non-null.
        if (actorSprites == null)
        {
            return;
        }
        for (int i = 0; i < actorSprites.length; i++)
        {
            actorSprites[i].release();
        }
        actorSprites = null;
    }

    private static boolean tryAutoMove()
    {
        boolean moved = false;

        if (summaryShown)
        {
            int idx = 9 + currentPitchers[1];
            // When currentPitchers[1] is -1, idx is 8. The ratio is stat 25 scaled by 128 over five times
            // stat 6. For example, 190 * 128 / (10 * 5) = 486, which is not below 38.
            if ((currentPitchers[1] == -1 || playerStats[idx][21] > 5 ||
                (playerStats[idx][25] << 7) / (playerStats[idx][6] * 5) < 38)
                && reliefPitchers != null && reliefPitchers[1] != null)
            {
                byte candidateIndex = -1;
                byte relieverId = -1;
                for (byte i = 0; i < reliefPitchers[1].length; i++)
                {
                    // The strict > keeps the first slot holding the largest value.
                    if (reliefPitchers[activeTeam][i] > relieverId)
                    {
                        candidateIndex = i;
                        relieverId = reliefPitchers[activeTeam][i];
                    }
                }
                if (currentPitchers[1] != -1)
                {
                    resolveSlotPair(activeTeam, anchorY);
                }
                lineups[1][fieldPositionOf(1)] = relieverId;
                // currentPitchers[1] stores the chosen value minus 11, and it is used again below as an
                // offset from row 9.
                byte newPitcher = (byte) (relieverId - 11);
                byte oldPitcher = currentPitchers[1];
                currentPitchers[1] = newPitcher;
                // The counter in column 26 carries over from the previous row to the new one.
                playerStats[9 + newPitcher][26] = (short) (playerStats[9 + oldPitcher][26] + 1);
                unitStats[20 + relieverId][18]++;
                pitchTableReady[1] = 0;

                updateCell();
                redrawSpriteIfChanged(activeTeam,
                        playerStats[pitcherStatsRow][16], 0);
                reliefPitchers[1] = removeEntry(reliefPitchers, 1, candidateIndex);
                actorPool[1].loadFielderStats(1);
                startCutscene(5);
                moved = true;
            }
        }
        else if (unitStats[lineups[1][battingSlots[1]]][10] == 1 && currentPitchers[1] != -1)
        {
            // This works out to playerStats[...][6] * 2. For example, 7 gives 70 / 5 = 14.
            int avgDist = (playerStats[currentPitchers[1]][6] * 5 << 1) / 5;
            // Shifts bind looser than subtraction, so this reads pitchMessageId >= (inningsPerGame - 1) * 2.
            // With inningsPerGame 9 the limit is 16. && binds tighter than ||, so the null checks apply
            // to both alternatives.
            if ((currentHalf >= inningsPerGame - 1 << 1 || currentHalf >= 14 &&
                    (Math.abs(scores[0] - scores[1]) <= 4 ||
                        playerStats[currentPitchers[1]][25] < avgDist))
                && benchHitters != null && benchHitters[1] != null && reliefPitchers[1] != null)
            {
                int maxValue = 0;
                int maxIndex = 0;
                for (int j = 0; j < benchHitters[1].length; j++)
                {
                    // + binds tighter than >>, so this is the mean of stats 12 and 11, rounded
                    // down.
                    int rate = unitStats[benchHitters[1][j]][12] +
                                      unitStats[benchHitters[1][j]][11] >> 1;
                    // The strict > keeps the first of equal rates. If no rate is positive, index 0
                    // is used.
                    if (rate > maxValue)
                    {
                        maxValue = rate;
                        maxIndex = j;
                    }
                }
                lineups[1][battingSlots[1]] = benchHitters[1][maxIndex];
                unitStats[lineups[1][battingSlots[1]]][10] = 1;
                unitStats[lineups[1][battingSlots[1]]][18]++;
                updatePlayer();
                benchHitters[1] = removeEntry(benchHitters, 1, maxIndex);
                resolveSlotPair(activeTeam, anchorY);
                currentPitchers[1] = -1;
                startCutscene(4);
                moved = true;
            }
        }
        // Either branch taking a move restarts the step counter and the 3000 countdown.
        if (moved)
        {
            blinkCounter = 0;
            countdown = 3000;
        }
        return moved;
    }

    private static Sprite loadAnimation(int id, int extra, boolean flag)
    {
        Sprite spr = new Sprite();
        // The resource is loaded, parsed into the sprite, and released again. The sprite keeps
        // only what load reads from the bytes.
        lockResource(id);
        syncResources();
        spr.load((byte[]) assets[id], 0);
        spr.keepSheetData = flag;
        unlockResource(id);
        // These ids take their colours from the team palettes.
        if (id == 5 || id == 38 || id == 31 ||
             id == 29 || id == 39 || id == 18 ||
             id == 35 || id == 11)
        {
            spr.paletteMode = 6;
            spr.paletteSize = 65;
            spr.paletteTable = teamPalettes;
        }
        spr.palette = extra;
        // These ids start from frame 0.
        if (id == 5 || id == 38 || id == 18 ||
             id == 35 || id == 11 || id == 7 ||
             id == 17 || id == 18 || id == 1 ||
             id == 9 || id == 32 || id == 10)
        {
            spr.cacheMode = 0;
            spr.applyCacheMode();
        }
        syncResources();
        return spr;
    }

    /**
     * There is only one saved clip. A second saveClip before restoreClip overwrites the first.
     */
    private static void saveClip(Graphics g)
    {
        savedClipX = g.getClipX();
        clipY = g.getClipY();
        clipWidth = g.getClipWidth();
        clipHeight = g.getClipHeight();
    }

    private static void restoreClip(Graphics g)
    {
        g.setClip(savedClipX, clipY, clipWidth, clipHeight);
    }

    static void recordHomeRun()
    {
        // In the derby a home run is recorded for the round instead, once per attempt.
        if (tier == 5) {
            if (!attemptCounted) {
                recordHit();
                finishTurn(true);
            }
            return;
        }
        setState(32);
        selectedActor.updateEnabled = selectedActor.drawEnabled = false;
        short[] stats = unitStats[activeSprite.unitIndex];
        stats[25] += Actor.runnerCount;
        stats[24]++;
        // Only units slots 10 to 13 take the hit.
        for (int i = 10; i < 14; i++)
        {
            if (actorPool[i] != null)
            {
                applyHit(actorPool[i], true);
            }
        }
    }

    private static void loadPlayoffBracket()
    {
        // gameMode 4 reads record 12; every other mode reads 7.
        byte[] data = readSaveRecord(tier == 4 ? 12 : 7);
        // The boards are allocated before copyPlayoffBracket fills them.
        allocateBoards();
        copyPlayoffBracket(data, false);
        System.gc();
    }

    private static void loadSchedule()
    {
        // Without a saved slot 4, seasonSchedule is left as it was.
        if (hasSaveSlot(4))
        {
            byte[] data = readSaveRecord(4);
            int idx = 0;
            // The record must hold seasonDays * 15 * 5 bytes, read in k, i, j order. For example,
            // seasonDays 2 needs 150 bytes.
            seasonSchedule = new byte[seasonDays][15][5];
            for (int k = 0; k < seasonDays; k++)
            {
                for (int i = 0; i < 15; i++)
                {
                    for (int j = 0; j < 5; j++)
                    {
                        seasonSchedule[k][i][j] = data[idx++];
                    }
                }
            }
            System.gc();
        }
    }

    /**
     * Stops the sound players and frees the effect entry messageAnim, which unloadMatch does not free
     * itself.
     */
    private static void releaseEffects()
    {
        try
        {
            stopPlayers();
        }
        catch (Exception ignored)
        {
        }
        removeSprite(messageAnim);
        messageAnim = null;
    }

	private static void loadStandings() {
		if (hasSaveSlot(5)) {
			int i, j, k;
			byte[] record = readSaveRecord(5);
			teamStandings = new short[30][4];
			k = 0;
			// Record 5 holds two signed bytes per card for 30 cards. The & 255 masks read them as
			// 0 to 255 only for the ratio.
			for (i = 0; i < 30; i++) {
				for (j = 0; j < 2; j++) {
					teamStandings[i][j] = (short) record[k++];
				}
				// share of the first value in the sum of both, in thousandths
				if ((teamStandings[i][0] & 255) + (teamStandings[i][1] & 255) == 0) {
					teamStandings[i][2] = 0;
				} else {
					teamStandings[i][2] = (short)(
						1000 * (teamStandings[i][0] & 255) / ((teamStandings[i][0] & 255) + (teamStandings[i][1] & 255))
					);
				}
			}
			System.gc();
			{
				final byte[] members = new byte[6];
				int teamCount;
				short fewestLosses, bestPct, leaderWins, leaderLosses;
				byte b;
				boolean anyWins;
				// There are six groups, chosen through TEAM_DIVISION. members holds six cards, so a
				// group with more cards would overflow it.
				for (k = 0; k < 6; k++) {
					bestPct = leaderWins = leaderLosses = 0;
					teamCount = 0;
					anyWins = false;
					for (b = 0; b < 30; b++) {
						if (TEAM_DIVISION[b] == k) {
							members[teamCount++] = b;
							if (teamStandings[b][0] > 0) {
								anyWins = true;
							}
							// == binds before & and & before ||, so this reads as a higher ratio,
							// or an equal ratio with a larger first value.
							if (teamStandings[b][2] > bestPct || teamStandings[b][2] == bestPct & teamStandings[b][0] > leaderWins) {
								bestPct = teamStandings[b][2];
								leaderWins = teamStandings[b][0];
								leaderLosses = teamStandings[b][1];
							}
						}
					}
					// If no card in the group has a positive first value, the leader becomes the
					// card with the smallest second value. The start of 9999 only works while
					// stored values stay below it.
					if (!anyWins) {
						for (fewestLosses = 9999, j = 0; j < teamCount; j++) {
							if (teamStandings[members[j]][1] < fewestLosses) {
								fewestLosses = teamStandings[members[j]][1];
								leaderWins = teamStandings[members[j]][0];
								leaderLosses = teamStandings[members[j]][1];
							}
						}
					}
					// distance of each card from the group's leading card, scaled by 64
					for (j = 0; j < teamCount; j++) {
						// The shift applies to the whole sum, since + binds tighter than <<. With
						// a leader at 10 and 5 and a card at 7 and 8, (10 - 7 + 8 - 5) << 6 gives
						// 6 * 64 = 384, and the leader itself gets 0.
						teamStandings[members[j]][3] = (short)((leaderWins - teamStandings[members[j]][0] + (teamStandings[members[j]][1] - leaderLosses) << 6));
					}
				}
			}
		}
	}

	
	private static void loadSeasonStats(boolean teams) {
		System.gc();
		// 600 rows are 30 blocks of 20, and 270 rows are 30 blocks of 9, matching
		// loadStatsBlocks.
		indexTable = new short[600];
		batterStats = new short[600][11];
		pitchingStats = new short[270][10];
		if (teams) {
			if (tier == 4) {
				loadStatsBlocks(13, 0, 8, 0, 0, -1);
			} else {
				loadStatsBlocks(10, 0, 8, 0, 0, -1);
			}
		} else {
			loadStatsBlocks(9, 0, 30, 0, 0, -1);
		}
	}

	
	/**
	 * Copies blocks f to t-1 of record n, starting at block off of the record, into rows from posY
	 * on. It returns the next free row, posY + 20 * (t - f). It returns -1 when the record reads
	 * as null, and returns posY unchanged when the slot is not saved.
	 */
	private static int loadStatsBlocks(int n, int f, int t, int posY, int off, int p) {
		int i, j, k, l, y, pY;
		if (hasSaveSlot(n)) {
			byte[] bArr = readSaveRecord(n);
			if (bArr == null) {
				return -1;
			}
			// 620 bytes per block: 20 rows of 11 values, the last 9 rows followed by 10 more
			for (i = f, k = off; i < t; i++, k++, posY += 20) {
				for (l = k * 620, j = 0; j < 20; j++) {
					for (y = posY + j, pY = 0; pY < 11; pY++) {
						// Each value is a little-endian 16-bit pair.
						batterStats[y][pY] = (short)((bArr[l] & 255) + ((bArr[l+1] & 255) << 8));
						l += 2;
					}
					// The sum of columns 3 to 6 in thousandths of column 1, or 0 when column 1 is
					// zero. For example, 30 over 100 gives 300, which formatScore shows as ".300".
					indexTable[posY + j] = (short)(batterStats[y][1] == 0 ? 0 : (batterStats[y][3] + batterStats[y][4] + batterStats[y][5] + batterStats[y][6]) * 1000 / batterStats[y][1]);
					if (j >= 11) {
						// Maps the 11th to 19th row of each 20-row block to a packed 9-row block.
						// Row 33 maps to 1 * 9 + 13 - 11 = 11. This needs posY to start at a
						// multiple of 20, as in the calls here.
						int biY = y / 20 * 9 + y % 20 - 11;
						for (pY = 0; pY < 10; pY++) {
							pitchingStats[biY][pY] = (short)((bArr[l] & 255) + ((bArr[l+1] & 255) << 8));
							// For p >= 0, value 8 of each packed row is also copied into column 25
							// of that team's player rows.
							if (p >= 0) {
								if (pY == 8) {
									playerStats[p*9 + j-11][25] = pitchingStats[biY][pY];
								}
							}
							l += 2;
						}
					}
				}
			}
			System.gc();
		}
		return posY;
	}

	
	private static short[] identityShorts(int count) {
		short[] res = new short[count];
		short i;
		for (i = 0; i < count; i++) {
			res[i] = i;
		}
		return res;
	}

	
	private static void prepareOrder(int keyIndex) {
		loadStandings();
		sortOrder = identityShorts(30);
		fillViewColumn(keyIndex);
		sortWithKeys(sortKeys);
	}

	
	private static void fillViewColumn(int col) {
		sortKeys = new short[30];
		for (int i = 0; i < 30; i++) {
			sortKeys[i] = teamStandings[sortOrder[i]][col];
		}
	}

	
	private static void fillViewFromCells(int col, int n, boolean base) {
		int i, r, c;
		sortKeys = new short[n];
		if (base) {
			for (i = 0; i < n; i++) {
				// Maps a packed index back to its full row. Index 11 gives row 20 + 11 + 2 = 33.
				r = sortOrder[i] / 9 * 20;
				c = 11 + (sortOrder[i]) % 9;
				sortKeys[i] = batterStats[r + c][0];
			}
		} else {
			// View columns 17 and up address pitchingStats columns 0 and up.
			col -= 17;
			for (i = 0; i < n; i++) {
				sortKeys[i] = pitchingStats[sortOrder[i]][col];
			}
		}
	}

	
	private static void fillViewFromUnits(int col, int n, boolean primary) {
		int i;
		sortKeys = new short[n];
		if (primary) {
			for (i = 0; i < n; i++) {
				sortKeys[i] = indexTable[sortOrder[i]];
			}
		} else {
			// View columns 18 and up address batterStats columns 0 and up.
			col -= 18;
			for (i = 0; i < n; i++) {
				sortKeys[i] = batterStats[sortOrder[i]][col];
			}
		}
	}

	private static void countTeamSlots() {
		int t, b;
		for (t = 0; t < 2; t++) {
			for (b = 0; b < 9; b++) {
				// lineups entries index rows inside each team's 20-row block. Column 18 counts
				// how often a row is picked.
				unitStats[t*20 + lineups[t][b]][18]++;
			}
		}
	}

	
	private static void recoverPitcherStamina() {
		int i;
		for (i = 0; i < playerStats.length; i++) {
			// Adds 25 per call, capped at five times column 6.
			playerStats[i][25] += 25;
			if (playerStats[i][25] > playerStats[i][6]*5) {
				playerStats[i][25] = (short)(playerStats[i][6]*5);
			}
		}
	}

	
	/**
	 * Turns a thousandths value into ".xyz". 45 gives ".045", 7 gives ".007", and 1000 gives
	 * "1.00".
	 */
	private static String formatScore(int n) {
		String s, ds = "";
		if (indexTable[n] == 1000) {
			return "1.00";
		}
		s = ds + indexTable[n];
		if (s.length() == 2) {
			s = ".0" + s;
		} else if (s.length() == 1) {
			s = ".00" + s;
		} else {
			s = "." + s;
		}
		return s;
	}

	
	/**
	 * With l, n is in hundredths, so 345 gives "3.45" and 7 gives "0.07". Without l, n is in
	 * tenths padded to two digits, so 37 gives "3.70".
	 */
	private static String formatDecimal(int n, boolean l) {
		int len = l ? 100 : 10;
		String wholePart = "" + (n / len) + ".";
		String fraction = "" + (n % len);
		if (len == 10) {
			fraction = fraction + "0";
		} else if (fraction.length() == 1) {
			fraction = "0" + fraction;
		}
		// In screen modes 27 and 28, a two-digit whole part keeps only one decimal. 1234 with l
		// gives "12.3".
		if ((subState == 27 || subState == 28) && wholePart.length() == 3) {
			fraction = fraction.substring(0, 1);
		}
		return wholePart + fraction;
	}

	
	private static void setPendingText(String txt, int x, int y, int duration_t, boolean f) {
		pendingText = txt;
		pendingTextX = x;
		pendingTextY = y;
		statIndex = duration_t;
		pendingTextBlinks = f;
	}

	
	private static void tickPendingText() {
		resetTextMetrics();
		if (statIndex != 0) {
			// With pendingTextBlinks the text blinks, shown for 5 ticks out of every 10.
			if (!pendingTextBlinks  ||  pendingTextBlinks && statIndex % 10 < 5) {
				drawCenteredText(pendingText, pendingTextX, pendingTextY, 1);
			}
			statIndex--;
		}
	}

	private static void handleMiss(Actor a) {
		// The fourth miss ends the turn. openMenu calls nextTurn, which clears both counters.
		if (++ballsCount > 3) {
			unitStats[currentTeam.unitIndex][26]++;
			playerStats[pitcherStatsRow][22]++;
			openMenu();
			if (a == null  ||  a.getForcedBase() > 0) {
				setState(36);
			}
		} else {
			showMessage(2);
			pitchMessageId = ballsCount;
		}
		needsRedraw = false;
		blinkCounter = 0;
	}

	private static void handleRoundFail() {
		blinkCounter = 0;
		if (++strikeCount > 2) {
			strikeCount = 0;
			ballsCount = 0;
			showMessage(0);
			needsRedraw = false;
			strikeoutPending = true;
			recordDefeat(true);
			// recordDefeat has already raised outCount and resets it at three, so this picks
			// message 6 or 7.
			if (outCount < 3) {
				pitchMessageId = 5 + outCount;
			}
		} else {
			needsRedraw = false;
			pitchMessageId = 3 + strikeCount;
			showMessage(1);
		}
	}

	public static void recordDefeat(boolean f) {
		outCount++;
		if (f) {
			unitStats[currentTeam.unitIndex][19]++;
			unitStats[currentTeam.unitIndex][27]++;
			playerStats[pitcherStatsRow][23]++;
		} else {
			startUmpireCall(1);
		}
		// The third out clears all three slots and unlocks input before checkFinish runs.
		if (outCount == 3) {
			tagUpRunners[2] = tagUpRunners[1] = tagUpRunners[0] = 0;
			strikeoutPending = false;
			ballsCount = strikeCount = 0;
			checkGameEnd(true);
		}
		blinkCounter = 0;
	}

	
	public static void openMenu() {
		activeSprite = new Actor(10, 80640, 57600, 0, 0, true, true);
		for (int i = 10; i < 14; i++) {
			Actor a = actorPool[i];
			if (a != null && a.getForcedBase() > 0) {
				a.state = 1;
				a.flags = 4097;
			}
		}
		nextTurn();
	}

	private static void updateCell() {
		pitcherStatsRow = (activeTeam * 9) + currentPitchers[activeTeam];
		if (pitchTableReady[activeTeam] == 0 && currentPitchers[activeTeam] != -1) {
			computeTeamRatings();
		}
		if (pitcherHand == 0) {
			awayTeam.attributes[8] &= ~1;
			awayTeam.posX = 12288;
		} else {
			awayTeam.attributes[8] |= 1;
			awayTeam.posX = 10496;
		}
		setSpritePosition(awayTeam.attributes, (awayTeam.posX >> 7) - cameraX, (awayTeam.posY >> 7) - cameraY);
	}

	public static void nextTurn() {
		strikeCount = ballsCount = 0;
		running = true;
		// currentPlayer cycles through 0 to 8.
		if (++battingSlots[anchorY] > 8) {
			battingSlots[anchorY] = 0;
		}
		Actor.pitchHistoryIndex = 0;
	}

	private static void updatePlayer() {
		currentTeam.loadBatterStats();
		if (currentTeam.side == 1) {
			currentTeam.attributes[8] |= 1;
			currentTeam.posX = 18176;
		} else {
			currentTeam.attributes[8] &= ~1;
			currentTeam.posX = 4480;
		}
		setSpritePosition(currentTeam.attributes, currentTeam.posX >> 7, 139);
		currentTeam.setIdleFrame();
		if (currentTeam.colorVariant > 0) {
			currentTeam.colorVariant = 0;
		}
		// colorVariant is clamped to at most 0 before it offsets the frame.
		sprites[1].palette = anchorY + currentTeam.colorVariant;
		activeSpriteId = anchorY + currentTeam.colorVariant;
	}

	public static void applyHit(Actor a, boolean f) {
		if (!f  &&  gameState != 11) {
			if (!Actor.aimed) {
				return;
			}
			for (int i = 2; i >= 0; i--) {
				if (tagUpRunners[i] == a.slot) {
					return;
				}
			}
			int i, c = 0;
			for (i = 10; i < 14; i++) {
				Actor other = actorPool[i];
				if (other != null  &&  other != a  &&  (other.flags & 8192) == 0  &&  other.getForcedBase() != 0) {
					c++;
				}
			}
			// No credit when the other counted units plus the outs already reach three: one with
			// two outs, two with one out, or three with none.
			if ((c >= 1  &&  outCount == 2) || (c >= 2  &&  outCount == 1) || (c == 3  &&  outCount == 0)) {
				return;
			}
			unitStats[currentTeam.unitIndex][25]++;
		}
		if (bonusA == anchorY) {
			playEffect(6, true);
		}
		unitStats[a.unitIndex][20]++;
		playerStats[pitcherStatsRow][21]++;
		// Scores stop at 99.
		if (scores[anchorY] < 99) {
			// The lead is read before the increment, so resolveSlotPair runs only when anchorY was
			// not ahead before this run.
			boolean wasAhead = scores[anchorY] > scores[activeTeam];
			scores[anchorY]++;
			if (!wasAhead) {
				resolveSlotPair(activeTeam, anchorY);
			}
			halfInningRuns[currentHistoryIndex()]++;
		}
		if (!f) {
			if (Actor.runnerCount > 0) {
				Actor.runnerCount--;
			}
			a.headToDugout();
		}
		if (!f) {
			setPendingText(textTable[bonusB] + "  " + "^" + scores[bonusB] + " " + "~" + "- " + textTable[bonusA] + "  " + "^" + scores[bonusA], 88, 102, 30, false);
		}
		checkGameEnd(false);
	}

	
	public static int currentHistoryIndex() {
		// Within the array the index is currentHalf - 1. Past it, the index alternates between the
		// last two entries by parity. With length 18, currentHalf 19 gives 16, 20 gives 17 and 21
		// gives 16.
		return (currentHalf <= halfInningRuns.length) ? currentHalf - 1 : halfInningRuns.length - 2 + ((currentHalf - 1) & 1);
	}

	
	public static void endRound() {
		Actor.aimed = true;
		nextTurn();
		recordDefeat(false);
		activeSprite.stopAndLeave();
		activeSprite = null;
		Actor.runnerCount--;
		if (outCount < 3) {
			for (int i = 0; i < 3; i++) {
				// Each slot has its own finished angle: 128, 256 and 384.
				if (runnersOnBase[i] != 0  &&  (i == 0 && actorPool[runnersOnBase[i]].angle != 128  ||  i == 1 && actorPool[runnersOnBase[i]].angle != 256  ||  i == 2 && actorPool[runnersOnBase[i]].angle != 384)) {
					tagUpRunners[i] = runnersOnBase[i];
				}
			}
		}
	}

	
	public static Actor findNearestSprite(int x, int y) {
		int i, d, c = Integer.MAX_VALUE;
		Actor a = null;
		for (i = 10; i < 14; i++) {
			Actor b = actorPool[i];
			// This compares squared distances in whole units, after >> 7 drops the fraction bits.
			// Strict < keeps the first of equal candidates, and the result is null when no unit
			// qualifies.
			if (b != null && (b.flags & 8192) == 0 && (d = ((x >> 7) - (b.posX >> 7)) * ((x >> 7) - (b.posX >> 7)) + ((y >> 7) - (b.posY >> 7)) * ((y >> 7) - (b.posY >> 7))) < c) {
				c = d;
				a = b;
			}
		}
		return a;
	}

	
	public static Actor findNearestInRange(int x, int y, int s, int e) {
		int i, d, mi = i = s, c = Integer.MAX_VALUE;
		for (; i <= e; i++) {
			Actor a = actorPool[i];
			// The range s to e is inclusive, and every entry must be non-null.
			if ((d = ((x >> 7) - (a.posX >> 7)) * ((x >> 7) - (a.posX >> 7)) + ((y >> 7) - (a.posY >> 7)) * ((y >> 7) - (a.posY >> 7))) < c) {
				c = d;
				mi = i;
			}
		}
		return actorPool[mi];
	}

	public static void clearSelections() {
		if (tier == 5) {
			return;
		}
		for (int i = 1; i <= 9; i++) {
			actorPool[i].userSelected = false;
		}
	}

	
	private static void markSprites(boolean mark, boolean f) {
		for (int i = 10; i < 14; i++) {
			Actor a = actorPool[i];
			if (a != null && (a.flags & 8192) == 0) {
				if (mark) {
					if (f) {
						a.state = 3;
					}
					a.userSelected = true;
				} else if (a.state == 3) {
					a.userSelected = false;
				}
			}
		}
	}

	public static int findSelectedIndex() {
		for (int i = 1; i <= 9; i++) {
			if (actorPool[i].userSelected) {
				return i;
			}
		}
		return 0;
	}

	

	private static void applyToSprites(int n, boolean f) {
		for (int i = 10; i < 14; i++) {
			Actor a = actorPool[i];
			if (a != null && a.rank > 0 && (a.flags & 8192) == 0) {
				if (f) {
					if (a.getOccupiedBase() > 0) {
						a.orderRunner(n);
					}
				} else {
					a.orderRunner(n);
					a.userSelected = true;
				}
			}
		}
	}

	private static void selectCurrentSprite() {
		cachedHeaderColor = 0;
		Actor a = selectedActor;
		int x, y;
		if ((a.flags & 1) != 0) {
			x = Actor.catchX;
			y = Actor.catchY;
		} else {
			x = a.posX;
			y = a.posY;
		}
		a = findNearestInRange(x, y, 1, 9);
		if ((selectedActor.flags & 256) == 0) {
			focusedActor = a;
		}
		clearSelections();
		a.userSelected = true;
		a.controlMode = 1;
	}

	public static int countSprites(int n, boolean f) {
		int i, c = 0;
		for (i = 10; i < 14; i++) {
			Actor a = actorPool[i];
			if (a != null && (a.flags & 8192) == 0 && (f && a.getOccupiedBase() == n || (!f && a.currentBase == n))) {
				c++;
			}
		}
		return c;
	}

	public static Actor findRankedSprite() {
		int i, c = 0;
		Actor d, a = null;
		for (i = 10; i < 14; i++) {
			d = actorPool[i];
			if (d != null && (d.flags & 8196) == 0 && d.targetBase > c) {
				c = d.targetBase;
				a = d;
			}
		}
		return a;
	}

	public static Actor findFocusedSprite() {
		int i;
		for (i = 1; i <= 9; i++) {
			if (actorPool[i].holdsBall) {
				return actorPool[i];
			}
		}
		return null;
	}

	public static int maxRank() {
		int i, c, highest = 1;
		for (i = 10; i < 14; i++) {
			Actor a = actorPool[i];
			// The result runs from 1 to 4: the low two bits of currentBase plus one, at least 1.
			if (a != null  &&  (a.flags & 8192) == 0  &&  (c = (a.currentBase&3)+1) > highest  &&  (findRankedSprite() == null  ||  (a.flags & 4) == 0)) {
				highest = c;
			}
		}
		return highest;
	}

	public static int findSlotByCode(int n) {
		int i;
		if (n > 0) {
			for (i = 1; i <= 9; i++) {
				if (actorPool[i].getBaseAt() == n) {
					return i;
				}
			}
		}
		return 0;
	}

	public static boolean hasActiveSprite(int n) {
		int i;
		for (i = 1; i <= 9; i++) {
			if ((actorPool[i].flags & 256) != 0  &&  actorPool[i].targetBase == n) {
				return true;
			}
		}
		return false;
	}

	public static Actor findStrongestSprite() {
		int i, c = 0;
		Actor a, b = null;
		for (i = 10; i < 14; i++) {
			a = actorPool[i];
			if (a != null  &&  a.angle > c  &&  (a.flags & 8192) == 0) {
				c = a.angle;
				b = a;
			}
		}
		return b;
	}

	private static void clearActiveSlots() {
		Actor a;
		for (int i = 2; i >= 0; i--) {
			tagUpRunners[i] = runnersOnBase[i] = 0;
		}
		for (int i = 10; i < 14; i++) {
			a = actorPool[i];
			if (a != null && a.currentBase < 4) {
				// Levels 1 to 3 fill baseRunners entries 0 to 2.
				runnersOnBase[a.currentBase - 1] = (byte) a.slot;
			}
		}
	}

	private static void assignActiveSlots() {
		Actor a;
		for (int i = 0; i < 3; i++) {
			a = actorPool[runnersOnBase[i]];
			if (runnersOnBase[i] != 0  &&  a != null) {
				a.placeOnBase(i + 1);
				a.flags = 4;
				a.updateSprite();
			}
		}
		removeActiveRunner();
	}

	public static int countRanksBelow(Actor a) {
		int i, c = 0;
		Actor b;
		for (i = 10; i < 14; i++) {
			b = actorPool[i];
			// This counts units ranked strictly lower, plus other units tied with a, so a itself
			// is never counted.
			if (b != null && (b.flags & 8192) == 0 && (b.angle < a.angle || b != a && b.angle == a.angle)) {
				c++;
			}
		}
		return c;
	}

	public static void finishTurn(boolean f) {
		if (tier == 5) {
			countDerbyAttempt();
		} else if (strikeCount < 2  ||  currentTeam.attributes[5] == 2) {
			strikeCount++;
		}
		setActorsEnabled(false);
		assignActiveSlots();
		selectedActor.flags |= 1024;
		if (f) {
			selectedActor.updateEnabled = selectedActor.drawEnabled = false;
		}
		if (tier != 5) {
			for (int i = 1; i <= 9; i++) {
				actorPool[i].state = 0;
			}
		}
		if (strikeCount > 2) {
			nextTurn();
			recordDefeat(false);
		} else if (tier != 5) {
			if (!messagePlaying) {
				unitStats[currentTeam.unitIndex][19]--;
			}
			showMessage(3);
		}
	}

    public static void resetPlay() {
        System.gc();
        blinkCounter = 0;
        selectedActor.drawEnabled = false;
        selectedActor.updateEnabled = false;
        selectedActor.flags &= ~1;
        isDialogOpen = true;
        int[] anim;
        int frame;
        if (summaryShown) {
            anim = colBuffer;
            frame = 0;
        } else {
            anim = colBuffer;
            frame = 1;
        }
        playAnimation(anim, frame);
        advanceAnimation(colBuffer);
        // Training mode (5) returns here, so it gets no speed cap, no sound and no camera reset.
        if (tier == 5) {
            resetTrainingPlay();
            updateTrainingPlay();
            return;
        }
        int displaySpeed;
        // cap the shown ball speed, with a small random spread
        if ((displaySpeed = (selectedActor.distance << 7) / 443) > 540) {
            int capped = 540 + random.nextInt() % 10 + random.nextInt() % 10;
            selectedActor.distance = capped * 443 >> 7;
        }
        if (bonusB == activeTeam) {
            playEffect(6, true);
        }
        clearSelections();
        resetFielders(true, findSelectedIndex());
        clearMenu();
        // In the batting half the camera jumps to a fixed point, and focus follows the active
        // runner for 16 ticks.
        if (summaryShown) {
            cameraSteps = 16;
            currentTarget = activeSprite;
            pendingOffsetX = focusedActor.posX;
            pendingOffsetY = focusedActor.posY;
            cameraOffsetX = 11264;
            cameraOffsetY = 13056;
        }
    }

    /**
     * Runner slots are 10..13. runnerCount never drops below zero here, and nothing changes when
     * the runner is not in a slot.
     */
    private static void removeActiveRunner() {
        if (activeSprite != null) {
            for (int slot = 10; slot < 14; slot++) {
                if (actorPool[slot] == activeSprite) {
                    if (Actor.runnerCount > 0) {
                        Actor.runnerCount--;
                    }
                    activeSprite = null;
                    actorPool[slot] = null;
                    return;
                }
            }
        }
    }

    private static void clearFieldersReady() {
        for (int slot = 1; slot <= 9; slot++) {
            actorPool[slot].holdsBall = false;
        }
    }

    public static void resetFielders(boolean hold, int excluded) {
        for (int slot = 1; slot <= 9; slot++) {
            Actor actor;
            // Only fielders with a bit of 0x48e set are reset, and the excluded slot is skipped.
            // flags is overwritten with 16, not combined with it.
            if (excluded != slot && ((actor = actorPool[slot]).flags & 0x48e) != 0) {
                actor.state = 3;
                actor.flags = 16;
                if (hold) {
                    // The 0x8000 hold bit stays set until clearFielderHold removes it from all
                    // nine fielders.
                    actor.flags |= 0x8000;
                }
            }
        }
    }

    public static void clearFielderHold() {
        for (int slot = 1; slot <= 9; slot++) {
            actorPool[slot].flags &= ~0x8000;
        }
    }

    /**
     * This picks the runner in state 2 on the highest base, skipping 0x2000-flagged runners. On a
     * tie the lower slot wins because the comparison is strict. It returns null when no runner is
     * past base 0. Slot 0 is a safe "none" marker because runner slots start at 10.
     */
    private static Actor leadRunner() {
        int leadSlot = 0;
        int leadBase = 0;
        for (int slot = 10; slot < 14; slot++) {
            Actor actor;
            if ((actor = actorPool[slot]) != null && actor.drawEnabled && (actor.flags & 0x2000) == 0 && actor.state == 2
                    && actor.currentBase > leadBase) {
                leadBase = actor.currentBase;
                leadSlot = slot;
            }
        }
        if (leadSlot == 0) {
            return null;
        }
        return actorPool[leadSlot];
    }

    /**
     * This returns the first match in slot order. Runners flagged 0x2000 never count as occupying
     * a base.
     */
    public static Actor runnerOnBase(int base, Actor ignored) {
        for (int slot = 10; slot < 14; slot++) {
            Actor runner;
            if ((runner = actorPool[slot]) != null && runner != ignored && runner.currentBase == base
                    && (runner.flags & 0x2000) == 0) {
                return runner;
            }
        }
        return null;
    }

    /**
     * A runner is forced only if the runner on that base has flag bit 4 set.
     */
    public static boolean isRunnerForced(int base, Actor ignored) {
        Actor runner;
        if ((runner = runnerOnBase(base, ignored)) != null && (runner.flags & 4) != 0) {
            return true;
        }
        return false;
    }

    /**
     * This uses the same filter as leadRunner but returns the base, or 0 when there is none.
     */
    private static int leadRunnerBase() {
        int leadBase = 0;
        for (int slot = 10; slot < 14; slot++) {
            Actor actor;
            if ((actor = actorPool[slot]) != null && actor.drawEnabled && actor.state == 2 && actor.currentBase > leadBase
                    && (actor.flags & 0x2000) == 0) {
                leadBase = actor.currentBase;
            }
        }
        return leadBase;
    }

    public static void placeInfielders(boolean includeCatcher) {
        actorPool[3].posX = 108288;
        actorPool[3].posY = 48256;
        actorPool[4].posX = 80640;
        actorPool[4].posY = 39040;
        actorPool[5].posX = 52992;
        actorPool[5].posY = 48256;
        actorPool[6].posX = 73728;
        actorPool[6].posY = 39936;
        // The catcher is repositioned only on request. The other four fielders are always moved.
        if (includeCatcher) {
            actorPool[2].posX = 80640;
            actorPool[2].posY = 57600;
        }
    }

    /**
     * This searches entries 9..17 of fieldAssignments and returns the matching index 0..8, or -1.
     */
    private static int fieldPositionOf(int value) {
        int position = -1;
        for (int index = 0; index < 9; index++) {
            if (userLineup[index + 9] == value) {
                position = index;
                break;
            }
        }
        return position;
    }

    static void advanceRunners() {
        for (int slot = 10; slot < 14; slot++) {
            Actor runner;
            // A runner on base 4 is never advanced.
            if ((runner = actorPool[slot]) != null && runner.currentBase != 4 && (runner.flags & 0x2000) == 0) {
                runner.targetBase = runner.currentBase + 1;
                runner.state = 1;
            }
        }
    }

    // removes an entry by moving the last one into its place
    private static byte[] removeEntry(byte[][] lists, int listIndex, int entry) {
        // Order is not kept, so [a,b,c] with entry 0 gives [c,b]. The source array is overwritten
        // in place before the copy, and the result is not stored back into lists. It returns null
        // when the list would become empty.
        byte[] source;
        int newLength;
        if ((newLength = (source = lists[listIndex]).length - 1) == 0) {
            return null;
        }
        byte[] result = new byte[newLength];
        source[entry] = source[newLength];
        System.arraycopy(source, 0, result, 0, result.length);
        return result;
    }

    private static Actor runnerWithId(int id) {
        for (int slot = 10; slot < 14; slot++) {
            Actor runner;
            if ((runner = actorPool[slot]) != null && (runner.flags & 0x2000) == 0 && runner.unitIndex == id) {
                return runner;
            }
        }
        return null;
    }

    private static boolean isSubstitutionAllowed(boolean runner) {
        if (tier == 5) {
            return false;
        }
        // This is false in training mode. A batter change also needs a 0-0 count and must not hit
        // column 10 == 1 of the team 0 batter while team 0 has no substitutes. A runner change
        // needs runnerCount > 0. Beyond that, one of these must hold: forceCamera is set, or a
        // runner request comes in state 34 outside replay, or state is 7 with batter.state != 2.
        if (!allowInput && (bonusActive || phase != 34 || !runner) && (phase != 7 || currentTeam.state == 2)
                || (strikeCount != 0 || ballsCount != 0
                        || unitStats[lineups[0][battingSlots[0]]][10] == 1 && benchHitters[0] == null) && !runner
                || Actor.runnerCount <= 0 && runner) {
            return false;
        }
        return true;
    }

    private static boolean isPlayState() {
        if (phase >= 16 && phase <= 21) {
            return true;
        }
        return false;
    }

    private static void checkGameEnd(boolean midInning) {
        if (midInning) {
            // inningCount<<1 is the number of half-innings, so with 9 innings this test applies
            // from halfInning 17. At the third out of either half the game ends once the fielding
            // team (activeTeam) leads: the home side after a top half, the visitors after a bottom
            // half (a home lead in the bottom ends it at once, below). Only gameOver is set here.
            if (currentHalf + 1 < inningsPerGame << 1 || ((currentHalf & 1) != 0
                    ? scores[activeTeam] <= scores[anchorY]
                    : scores[activeTeam] <= scores[anchorY])) {
                return;
            }
        } else {
            // This ends the game only after regulation, at an even half, with the batting team
            // strictly ahead, and only once. finishGame runs here but not on the midInning path.
            if (gameDecided || currentHalf < inningsPerGame << 1 || (currentHalf & 1) != 0
                    || scores[anchorY] <= scores[activeTeam]) {
                return;
            }
            finishGame(false);
            attackTimer = 3;
            selectedActor.drawEnabled = false;
            selectedActor.updateEnabled = false;
        }
        gameDecided = true;
    }

    private static String ordinalSuffix(int number) {
        switch (ordinalSuffixIndex(number)) {
            case 3:
                return "ST";
            case 4:
                return "ND";
            case 5:
                return "RD";
            default:
                return "TH";
        }
    }

    private static int ordinalSuffixIndex(int number) {
        // 11..13 take "TH". Other numbers take the suffix of their last digit, for example 22 ->
        // "ND". Negative numbers give 6.
        if (number >= 11 && number <= 13) {
            return 6;
        }
        if (number % 10 > 0 && number % 10 < 4) {
            switch (number % 10) {
                case 1:
                    return 3;
                case 2:
                    return 4;
                default:
                    return 5;
            }
        }
        return 6;
    }

    private static void drawScoreBanner(int offset) {
        if (tier == 5) {
            return;
        }
        // The banner is drawn only while base 2 is empty. The clip is saved first and restored
        // afterward.
        if (runnerOnBase(2, null) == null) {
            int clipX = graphics.getClipX();
            int clipY = graphics.getClipY();
            int clipWidth = graphics.getClipWidth();
            int clipHeight = graphics.getClipHeight();
            graphics.setClip(55, 47 + offset, 66, 21);
            if (paused || bannerType == 1 || bannerType == 2) {
                clearBannerArea(offset);
            }
            setTextMetrics(-1, 1, 9);
            if (paused) {
                drawText(new StringBuffer().append("^").append(Actor.pitchSpeed).append(" ").append(getString(12255278))
                        .toString(), 88, offset + 53, 2, 1, graphics);
            } else {
                switch (bannerType) {
                    case 1:
                        setSpritePosition(cursorPixels, 88, 68 + offset);
                        sprites[2].palette = 2;
                        updateAndDrawSprite(cursorPixels, graphics);
                        sprites[2].palette = 0;
                        break;
                    case 2:
                        // The timer counts down from 50. Values 49..40 show "GO", 39..30 show the
                        // team name, 29..21 show "GO" again, and 20..0 show nothing. At -1 it
                        // restarts at 50.
                        if (--hitCount > 20) {
                            if (hitCount >= 30 && hitCount < 40) {
                                String prefix = "^";
                                StringBuffer buffer;
                                String[] names;
                                // Names longer than 14 characters use the short name instead.
                                if (labelTable[activeTeam].length() > 14) {
                                    buffer = new StringBuffer().append(prefix);
                                    names = textTable;
                                } else {
                                    buffer = new StringBuffer().append(prefix);
                                    names = labelTable;
                                }
                                String label;
                                drawText(label = buffer.append(names[activeTeam]).toString(), 88, 53 + offset, 2, 1,
                                        graphics);
                                break;
                            }
                            drawText("^GO", 88, 53 + offset, 2, 1, graphics);
                            break;
                        }
                        if (hitCount < 0) {
                            hitCount = 50;
                        }
                        break;
                    default:
                        break;
                }
            }
            graphics.setClip(clipX, clipY, clipWidth, clipHeight);
        }
        resetTextMetrics();
    }

    public static void clearBannerArea(int offset) {
        if (runnerOnBase(2, null) == null) {
            drawBufferRegion(graphics, 55, 47 + offset, 66, 21, 0, offset);
        }
    }

    private static void pickBanner() {
        // roll is 0..99. The chances are 15% for animation 2 with sound 6, 15% for animation 0
        // with no sound, 15% for the timed banner, 15% for animation 4, 25% for animation 1, and
        // 15% for no banner at all.
        int roll = Math.abs(random.nextInt() % 100);
        paused = false;
        bannerType = 0;
        int sound;
        if (roll < 15) {
            playAnimation(cursorPixels, 2);
            bannerType = 1;
            sound = 6;
        } else {
            if (roll < 30) {
                playAnimation(cursorPixels, 0);
                bannerType = 1;
                return;
            }
            if (roll < 45) {
                hitCount = 50;
                bannerType = 2;
                sound = 16;
            } else if (roll < 60) {
                playAnimation(cursorPixels, 4);
                bannerType = 1;
                sound = 16;
            } else {
                if (roll >= 85) {
                    return;
                }
                playAnimation(cursorPixels, 1);
                bannerType = 1;
                sound = 13;
            }
        }
        playEffect(sound, false);
    }

    // two-tone fill: upper half dark, lower half light
    private static void fillSplitRect(int x, int y, int width, int height) {
        // The fill starts one pixel in from x,y. An odd height gives the extra row to the lower
        // half, so height 7 splits into 3 dark and 4 light.
        x++;
        y++;
        graphics.setColor(4553766);
        graphics.fillRect(x, y, width, height >> 1);
        graphics.setColor(6659142);
        graphics.fillRect(x, y + (height >> 1), width, (height >> 1) + (height & 1));
    }

    private static void drawArrow(int centerX, int centerY, int size, int direction, int outerColor, int innerColor,
            boolean clipToBand) {
        graphics.setClip(0, 0, 176, 204);
        int x1;
        int y1;
        int x2;
        int y2;
        int x3;
        int y3;
        // Direction 0 points up, 1 right, 2 down, and any other value left.
        switch (direction) {
            case 0:
                x1 = centerX - size;
                y1 = centerY;
                x2 = centerX;
                y2 = centerY - size;
                x3 = centerX + size;
                y3 = centerY;
                break;
            case 1:
                x1 = centerX;
                y1 = centerY - size;
                x2 = centerX + size;
                y2 = centerY;
                x3 = centerX;
                y3 = centerY + size;
                break;
            case 2:
                x1 = centerX + size;
                y1 = centerY;
                x2 = centerX;
                y2 = centerY + size;
                x3 = centerX - size;
                y3 = centerY;
                break;
            default:
                x1 = centerX;
                y1 = centerY + size;
                x2 = centerX - size;
                y2 = centerY;
                x3 = centerX;
                y3 = centerY - size;
                break;
        }
        int lastY = y3;
        Graphics target;
        int clipX;
        int clipY;
        int clipWidth;
        int clipHeight;
        // The band is 2*size-1 wide across the arrow's base axis. It cuts off the outermost pixel
        // column or row at each end. The clip is left set on return.
        if (clipToBand) {
            switch (direction) {
                case 0:
                    target = graphics;
                    clipX = centerX - size + 1;
                    clipY = 0;
                    clipWidth = size * 2 - 1;
                    clipHeight = 204;
                    break;
                case 1:
                    target = graphics;
                    clipX = 0;
                    clipY = centerY - size + 1;
                    clipWidth = 176;
                    clipHeight = size * 2 - 1;
                    break;
                case 2:
                    target = graphics;
                    clipX = centerX - size + 1;
                    clipY = 0;
                    clipWidth = size * 2 - 1;
                    clipHeight = 204;
                    break;
                default:
                    target = graphics;
                    clipX = 0;
                    clipY = centerY - size + 1;
                    clipWidth = 176;
                    clipHeight = size * 2 - 1;
                    break;
            }
        } else {
            target = graphics;
            clipX = 0;
            clipY = 0;
            clipWidth = 176;
            clipHeight = 204;
        }
        target.setClip(clipX, clipY, clipWidth, clipHeight);
        graphics.setColor(outerColor);
        graphics.fillTriangle(x1, y1, x2, y2, x3, lastY);
        // shrink the triangle for the inner colour
        switch (direction) {
            case 0:
                x1 += 2;
                y1--;
                y2++;
                x3 -= 2;
                lastY--;
                break;
            case 1:
                x1++;
                y1 += 2;
                x2--;
                x3++;
                lastY -= 2;
                break;
            case 2:
                x1 -= 2;
                y1++;
                y2--;
                x3 += 2;
                lastY++;
                break;
            default:
                x1--;
                y1 -= 2;
                x2++;
                x3--;
                lastY += 2;
                break;
        }
        graphics.setColor(innerColor);
        graphics.fillTriangle(x1, y1, x2, y2, x3, lastY);
    }

    private static void drawShadowBox(int x, int y, int width, int height) {
        // Black is drawn offset by one pixel first, then white on top, so the white edge shows
        // over a shadow.
        graphics.setColor(0);
        graphics.drawRoundRect(x + 1, y + 1, width - 1, height - 1, 2, 2);
        graphics.setColor(16777215);
        graphics.drawRoundRect(x, y, width - 1, height - 1, 2, 2);
    }

    static void showMessage(int messageId) {
        setSpritePosition(messageAnim, 88, 102);
        queueAnimation(messageAnim, messageId, false);
        advanceAnimation(messageAnim);
        messagePlaying = true;
    }

    private static int showDialog(int titleId, int bodyId, int centerY, boolean unused, int mode) {
        return showDialogText(getString(titleId), getString(bodyId), centerY, mode);
    }

    /**
     * This returns 0 while no choice is made. On confirm it returns 1 for the second option and -1
     * for the first, and cancel (0x8000) returns -1. Mode 0 reads no keys. dialogChoice is not
     * reset here, so it carries over between dialogs.
     */
    private static int showDialogText(String title, String body, int centerY, int mode) {
        int choice = 0;
        if (mode != 0) {
            if ((keyState & 0x3c02a8) != 0) {
                if (++bufferedKey > 1) {
                    bufferedKey = 0;
                }
            } else {
                int result;
                if ((keyState & 0x410040) != 0) {
                    if (bufferedKey != 0) {
                        result = 1;
                    } else {
                        result = -1;
                    }
                    choice = result;
                } else if ((keyState & 0x8000) != 0) {
                    result = -1;
                    choice = result;
                }
            }
        }
        resetTextMetrics();
        int width = Math.max(170, measureText(title) + 6);
        // Shift binds looser than subtraction, so this is (176-width)/2. Width 170 gives 3, and a
        // title wider than 176 gives a negative left edge.
        int left = 176 - width >> 1;
        // The frame and body are drawn only on the first call. dialogDrawn must be cleared
        // elsewhere before a new dialog appears.
        if (!needsRedraw) {
            String message;
            // Each line takes 11 pixels, plus two extra lines and 5 pixels. With 3 lines that is
            // 60, or 101 with the choice area.
            int height = 11 * (countTokens(message = new StringBuffer().append("~").append(body).toString()) + 2) + 5;
            if (mode != 0) {
                height += 41;
            } else {
                height += 10;
            }
            int top;
            // dialogY sits 31 pixels above the bottom. The two choices are drawn 11 pixels apart
            // from there.
            choiceRowY = (top = centerY - (height >> 1)) + height - 31;
            graphics.setClip(0, 0, 176, 204);
            if (mode == 1) {
                drawBackground(false, 204);
            } else if (mode == 2) {
                currentUrl = null;
                paintScreen(0);
            }
            switchScreen(16);
            drawLabeledSlot(graphics, left, top, width, height, 0, title, 1, !needsRedraw);
            top += 6;
            graphics.setClip(0, 0, 176, 204);
            drawTextAligned(message, 88, top + 22 + 0, 2, 1, false);
            restorePreviousGraphics();
            drawBufferRegion(graphics, 0, top - 10, 176, 204 - top, 0, 0);
        }
        // After the first draw, the choice area repaints only on frames where a key is held.
        if (mode != 0 && (!needsRedraw || keyState != 0)) {
            if (!needsRedraw) {
                drawSoftKeys(131073, true);
            }
            drawBufferRegion(graphics, left + 5, choiceRowY - 1, width - 10, 22, 0, 0);
            drawBar(graphics, left + 5, choiceRowY - 1 + bufferedKey * 11, width - 10);
            drawTextAligned(new StringBuffer().append(getString(12517398)).append("|").append(getString(12517397)).toString(), 88,
                    choiceRowY, 2, 1, false);
        }
        needsRedraw = true;
        return choice;
    }

    private static void fillScreen(int color) {
        graphics.setColor(color);
        graphics.setClip(0, 0, 176, 204);
        graphics.fillRect(0, 0, 176, 204);
    }

    private static void drawBackground(boolean resetClip, int height) {
        if (resetClip) {
            graphics.setClip(0, 0, 176, 204);
        }
        drawFrame(0, height, resetClip);
    }

    private static void fillGradient(Graphics target, int x, int y, int width, int height, int topColor,
            int bottomColor, int steps) {
        // The full gradient is drawn only when skyTopColor and skyBottomColor (the sky) match these colours.
        // Otherwise one flat fill at the midpoint colour is used. steps must be nonzero.
        if (skyTopColor == topColor && skyBottomColor == bottomColor) {
            // colour channels in 7-bit fixed point
            int red = (topColor & 0xff0000) >> 16 << 7;
            int green = (topColor & 0xff00) >> 8 << 7;
            int blue = (topColor & 0xff) << 7;
            int redStep = (((bottomColor & 0xff0000) >> 16 << 7) - red) / steps;
            int greenStep = (((bottomColor & 0xff00) >> 8 << 7) - green) / steps;
            int blueStep = (((bottomColor & 0xff) << 7) - blue) / steps;
            for (int step = 0; step < steps; step++) {
                int bandY = step * height / steps;
                // Adding 64 rounds the 7-bit fixed-point value to the nearest channel value.
                target.setColor((red + 64 >> 7 << 16) + (green + 64 >> 7 << 8) + (blue + 64 >> 7));
                // Bands are rounded up and overlap, so no row is left unpainted. For height 10 and
                // 4 steps, each band is 3 rows tall and starts at 0, 2, 5 and 7.
                target.fillRect(x, y + bandY, width, (height + steps) / steps);
                red += redStep;
                green += greenStep;
                blue += blueStep;
            }
        } else {
            // This is the per-channel average with rounding. Black with 0xff0000 gives red 128.
            target.setColor(
                    ((((bottomColor & 0xff0000) >> 16 << 7) + ((topColor & 0xff0000) >> 16 << 7)) / 2 + 64 >> 7 << 16)
                            + ((((bottomColor & 0xff00) >> 8 << 7) + ((topColor & 0xff00) >> 8 << 7)) / 2 + 64 >> 7 << 8)
                            + ((((bottomColor & 0xff) << 7) + ((topColor & 0xff) << 7)) / 2 + 64 >> 7));
            target.fillRect(x, y, width, height);
        }
    }

    private static void drawBatterName(int team, int x, int y, int anchor) {
        // Each team takes 20 name slots, and batter names start at offset 11.
        drawText(labels[team * 20 + 11 + currentPitchers[team]], x, y, 2, anchor, graphics);
    }

    private static void drawPlayerStats(int playerIndex, int x, int y, boolean twoLines, boolean alternateStyle) {
        String average;
        short first;
        short[] row;
        int column;
        // Modes above 1 read seasonStats columns 0, 1 and 2. Otherwise columns 2, 3 and 4 of
        // playerStats are read. Handedness always comes from playerStats column 15.
        if (tier > 1) {
            average = formatDecimal(seasonStats[playerIndex][2], true);
            first = seasonStats[playerIndex][0];
            row = seasonStats[playerIndex];
            column = 1;
        } else {
            average = formatDecimal(playerStats[playerIndex][4], false);
            first = playerStats[playerIndex][2];
            row = playerStats[playerIndex];
            column = 3;
        }
        short second = row[column];
        String line = new StringBuffer().append("").append(first).append(" - ").append(second).toString();
        if (twoLines) {
            line = new StringBuffer().append(line).append("|").toString();
        }
        String withAverage = new StringBuffer().append(line).append(" ").append(average).append(" ")
                .append(getString(12189729)).toString();
        StringBuffer buffer;
        String hand;
        if (playerStats[playerIndex][15] != 0) {
            buffer = new StringBuffer().append(withAverage);
            hand = " LH";
        } else {
            buffer = new StringBuffer().append(withAverage);
            hand = " RH";
        }
        String result = buffer.append(hand).toString();
        if (alternateStyle) {
            drawTextAligned(result, x, y, 2, 2, false);
            return;
        }
        drawTextAligned(result, x, y, 2, 1, false);
    }

    private static void drawPlayerCard(int offsetX, int top) {
        if (!running) {
            return;
        }
        // The 96-wide panel mirrors to the other side of the screen depending on currentTeam.side.
        int left = currentTeam.side == 0 ? 80 - offsetX : offsetX;
        int panelTop = top;
        drawSlot(graphics, left, panelTop, 96, 79, 0, true);
        drawPlayerRow(graphics, left + 5, panelTop + 7, activeTeam,
                labels[activeTeam * 20 + 11 + currentPitchers[activeTeam]], 4);
        drawHeader(graphics, left + 5, panelTop + 21);
        byte batterIndex = currentPitchers[activeTeam];
        String average;
        short first;
        short[] row;
        int column;
        if (tier > 1) {
            average = formatDecimal(seasonStats[batterIndex][2], true);
            first = seasonStats[batterIndex][0];
            row = seasonStats[batterIndex];
            column = 1;
        } else {
            average = formatDecimal(playerStats[batterIndex][4], false);
            first = playerStats[batterIndex][2];
            row = playerStats[batterIndex];
            column = 3;
        }
        short second = row[column];
        drawTag(graphics, left + 5, panelTop + 46, 1, 12189705,
                new StringBuffer().append(first).append("-").append(second).toString());
        drawTag(graphics, left + 63, panelTop + 46, 0, 12189729, average);
    }

    private static void drawBackHint() {
        int x = currentTeam.side == 0 ? 124 : 13;
        drawText(getString(12189706), x + 19, 195, 2, 1, graphics);
        drawStatBar(x, 190, 39, 4);
    }

    private static void drawTeamPanel(int side, int rowOffset, boolean showTrail) {
        resetTextMetrics();
        int trailRow = -1;
        int trailOffset = 0;

        // Anchor 20 is TOP | LEFT.
        graphics.drawImage((Image) assets[26], side, rowOffset, 20);
        if (showTrail) {
            trailRow = awayTeam.state;
            // Gives a bounce of 0,1,2,1,0 for stepCounter 0 through 4, used to nudge the
            // highlighted arrow.
            trailOffset = blinkCounter > 2 ? 2 - (blinkCounter - 2) : blinkCounter;
        }

        // findLaneIndex returns 8 when that direction has nothing, and then no arrow or label is
        // drawn.
        int index = findLaneIndex(1, pitcherStatsRow);
        if (index != 8) {
            // The panel is anchored at x 121 when cooldownLeft is 0, otherwise at x 10.
            drawArrow((currentTeam.side == 0 ? 121 : 10) + 22, 132 - (trailRow == index ? trailOffset : 0), 6, 0, 0,
                    trailRow == index ? 16755268 : 16777215, true);
            drawText((trailRow == index ? "^" : "") + getString(12255254 + index), (currentTeam.side == 0 ? 121 : 10) + 22 + 1, 136, 2, 1, graphics);
        }

        index = findLaneIndex(2, pitcherStatsRow);
        if (index != 8) {
            drawArrow((currentTeam.side == 0 ? 121 : 10) - 2 - (trailRow == index ? trailOffset : 0), 156, 6, 3, 0,
                    trailRow == index ? 16755268 : 16777215, true);
            drawTextAligned((trailRow == index ? "^" : "") + getString(12255254 + index), (currentTeam.side == 0 ? 121 : 10) + 2, 157, 2, 0, true);
        }

        index = findLaneIndex(3, pitcherStatsRow);
        if (index != 8) {
            drawArrow((currentTeam.side == 0 ? 121 : 10) + 45 + 1 + (trailRow == index ? trailOffset : 0), 156, 6, 1, 0,
                    trailRow == index ? 16755268 : 16777215, true);
            drawTextAligned((trailRow == index ? "^" : "") + getString(12255254 + index), (currentTeam.side == 0 ? 121 : 10) + 45 - 2, 157, 2, 2, true);
        }

        index = findLaneIndex(4, pitcherStatsRow);
        if (index != 8) {
            drawArrow((currentTeam.side == 0 ? 121 : 10) + 22, 180 + (trailRow == index ? trailOffset : 0), 6, 2, 0,
                    trailRow == index ? 16755268 : 16777215, true);
            drawText((trailRow == index ? "^" : "") + getString(12255254 + index), (currentTeam.side == 0 ? 121 : 10) + 22 + 1, 168, 2, 1, graphics);
        }
    }

    private static void drawStatBar(int x, int y, int width, int height) {
        graphics.setClip(0, 0, 176, 204);
        graphics.setColor(0x0);
        graphics.fillRect(x, y, width, height);

        // Filled length is stat 25 out of five times stat 6, over the inner width. For example,
        // width 50 with stats 30 and 10 gives 30*48/50 = 28 pixels. Stat 6 must be nonzero.
        int remaining = playerStats[pitcherStatsRow][25] * (width - 2) / (playerStats[pitcherStatsRow][6] * 5);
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

        int red = (from & 0xFF0000) >> 16;
        int green = (from & 0xFF00) >> 8;
        int blue = from & 0xFF;

        int toRed = (to & 0xFF0000) >> 16;
        int toGreen = (to & 0xFF00) >> 8;
        int toBlue = to & 0xFF;

        // The per-column step is truncated toward zero, so a band may stop short of the target
        // colour. segment must be nonzero, so the bar width must be at least 4.
        int dr = (toRed - red) / segment;
        int dg = (toGreen - green) / segment;
        int db = (toBlue - blue) / segment;

        for (int i = 0; i < count; i++) {
            graphics.setColor(red << 16 | green << 8 | blue);
            graphics.fillRect(x + i, y, 1, height);

            red += dr;
            green += dg;
            blue += db;

            // Clamp each channel to 0–255 so a stepped channel never spills into its neighbour
            // when repacked.
            if (red < 0) {
                red = 0;
            }
            if (green < 0) {
                green = 0;
            }
            if (blue < 0) {
                blue = 0;
            }

            if (red > 255) {
                red = 255;
            }
            if (green > 255) {
                green = 255;
            }
            if (blue > 255) {
                blue = 255;
            }
        }

        // Returns how many columns were filled (at most segment) so the caller can advance x and
        // shrink what is left.
        return count;
    }

    private static void drawBatterPanel(int side, int y, int index) {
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

        int actorIndex = currentTeam.unitIndex;
        drawPlayerRow(graphics, cardX + 5, cardY + 14 - 7, anchorY, "" + (currentTeam.battingSlot + 1) + "-" + labels[currentTeam.unitIndex], 5);

        String averageText;
        short homeRuns;
        int runsBattedIn;
        if (tier >= 2) {
            averageText = formatScore(actorIndex);
            homeRuns = batterStats[actorIndex][6];
            runsBattedIn = batterStats[actorIndex][7];
        } else {
            averageText = formatScore(actorIndex);
            homeRuns = unitStats[actorIndex][0];
            runsBattedIn = unitStats[actorIndex][1] & 0xFF;
        }

        graphics.setClip(cardX + 0, cardY + 21 - 1, 96, offset);
        drawTag(graphics, cardX + 5, cardY + 21, 0, 12189715, averageText);
        drawTag(graphics, cardX + 34, cardY + 21, 0, 12189716, Integer.toString(homeRuns));
        drawTag(graphics, cardX + 63, cardY + 21, 0, 12189717, Integer.toString(runsBattedIn));
    }

    private static void drawComingUp(int change) {
        graphics.setClip(88 - 33, 68 - 21, 66, 21);
        clearBannerArea(0);

        int slot = battingSlots[anchorY] + change;

        // Slots 0–8 wrap forward past the end, e.g. 8 + 1 becomes 0. Going below 0 stops at 0
        // rather than wrapping.
        if (slot > 8) {
            slot -= 9;
        } else if (slot < 0) {
            slot = 0;
        }

        // labels holds 20 entries per side, so side 1 starts at index 20.
        int playerIndex = anchorY * 20 + lineups[anchorY][slot];
        drawTextAligned("^COMING UP|~" + labels[playerIndex], 88, 68 - 11, 2, 1, true);
    }

    private static void drawBracket(int x, int y) {
        graphics.setColor(0xFFFFFF);
        scrollOffset = 2;

        // half is (currentHalf - 2) / 2, e.g. currentHalf 7 gives column 2 as the current one.
        int half = currentHalf - 1 - 1 >> 1;
        int i = Math.min(half, 9);
        int unit = i + 1;
        int total = 0;
        int width = 0;

        // fit as many columns as the 120 pixel wide bracket holds, counting back from the current one
        while (unit > 0) {
            width = Math.max(2 + Math.max(measureText("" + halfInningRuns[(unit - 1) * 2]), measureText("" + halfInningRuns[((unit - 1) * 2) + 1])) + 1, 12);
            if (width + total <= 160 - 40) {
                total += width;
                unit--;
            } else {
                break;
            }
        }

        // Every column from 0 fitted, so leftover width is spread as extra empty 12-pixel columns.
        // Unless inningsPerGame is 9, they are capped so no column past inningsPerGame - 1 appears.
        if (unit == 0) {
            int extra = (160 - 40 - total) / 12;
            if (inningsPerGame != 9) {
                extra = Math.min(extra, Math.max(0, inningsPerGame - half - 1));
            }
            i += extra;
            total += extra * 12;

            if (inningsPerGame == 9 && half < 9) {
                i--;
                total -= 12;
            }
        }

        // Centres the columns inside the 120-pixel area.
        x += (160 - 40 - total >> 1) - 0;
        final int left = x;
        int inning = unit;
        // From here unit indexes byteH, which holds two entries per column: row one at 2*col, row
        // two at 2*col+1.
        unit <<= 1;

        for (; inning <= i; inning++) {
            width = Math.max(2 + Math.max(measureText("" + halfInningRuns[inning << 1]), measureText("" + halfInningRuns[(inning << 1) + 1])) + 1, 12);
            // The current column shows its number with a leading "^". Other columns are numbered
            // only below 10.
            String columnLabel = inning == Math.min(half, 9) ? "^" + (half + 1) : inning < 9 ? "~" + (inning + 1) : "";
            drawText(columnLabel, x + 1 + (width - 1 >> 1), y - 9 - 1, 2, 1, graphics);
            if ((unit < currentHalf - 1) && (unit < halfInningRuns.length)) {
                drawText(halfInningRuns[unit] + "", x + 1 + (width - 1 >> 1), y + 2, 2, 1, graphics);
                // Earlier columns always show their second row. The last column shows it only when
                // capacity is odd.
                if (((inning < i) && (unit + 1 < currentHalf - 1))
                        || ((inning == i) && (currentHalf % 2 == 1))) {
                    drawText(halfInningRuns[unit + 1] + "", x + 1 + (width - 1 >> 1), y + 12 + 2, 2, 1, graphics);
                }
            }

            graphics.setClip(0, 0, 176, 204);
            graphics.drawRect(x + 0, y + 0, width, 24);
            x += width;
            unit += 2;
        }

        graphics.drawLine(left, y + 12 + 0, left + total, y + 12 + 0);

        final String awayName = textTable[bonusB];
        final String homeName = textTable[bonusA];
        String awayFmt = awayName;
        String homeFmt = homeName;
        if (subState == 59 || subState == 60) {
            if (cursorPos[bonusB] == animPhase) {
                awayFmt = "^" + awayName;
            } else if (cursorPos[bonusA] == animPhase) {
                homeFmt = "^" + homeName;
            }
        } else if (bonusB == 0) {
            awayFmt = "^" + awayName;
        } else {
            homeFmt = "^" + homeName;
        }
        drawText(awayFmt, left - 2, y + 0 + 2, 2, 2, graphics);
        drawText(homeFmt, left - 2, y + 12 + 2, 2, 2, graphics);

        drawText("T", left + total + 10, y - 9 - 1, 2, 1, graphics);
        drawText(scores[bonusB] + "", left + total + 10, y + 2, 2, 1, graphics);
        drawText(scores[bonusA] + "", left + total + 10, y + 12 + 2, 2, 1, graphics);
    }

    private static void drawRoundSummary(int y) {
        graphics.setClip(0, 0, 176, 204);

        if (y == 0) {
            // Round is (currentHalf + 1) / 2, and the parity of currentHalf picks the first or second
            // string: currentHalf 5 gives round 3 with the odd-case string.
            int round = currentHalf + 1 >> 1;
            final String fmt = "^" + ((currentHalf & 1) == 0 ? getString(12255238) : getString(12255239)) + " " + getString(12255240) + " " + round + ordinalSuffix(round) + " " + getString(12189703);
            drawLabeledSlot(graphics, 0, 0, 176, 80, 0, fmt, 1, true);
        } else {
            drawLabeledSlot(graphics, 0, 0 - 3, 176, 78 + 11, 0, getString(12255242), 1, true);
            drawBracket(0 + 30, 0 + 40);
        }

        needsRedraw = true;
    }

    private static void drawInsetBackdrop(Graphics graphics, int x, int y, int tileColumn, int tileRow, int base) {
        graphics.setClip(0, 0, 176, 204);
        final Actor actor = runnerOnBase(base, null);

        if (actor != null) {
            final int value = 12;
            int rowY = y;
            drawFrame(graphics, x, y, value * 3, value * 3);

            // 3x3 tiles of the badge
            for (int row = 0; row < 3; row++, rowY += value) {
                int colX = x;
                for (int col = 0; col < 3; col++, colX += value) {
                    drawTileAt(tileColumn + col, tileRow + row, graphics, colX, rowY);
                }
            }

            graphics.setClip(0, 0, 176, 204);
            resetTextMetrics();

            if (!summaryShown) {
                String en = getString(12255263);
                String msg = base == 1 ? en + " ^#" : (base == 2 ? en + " ^0" : en + " ^*");
                drawText(msg, x + value * 3 / 2, y + value * 3 - 9, 2, 1, graphics);
            }
        }
    }

    private static void drawRunnerInset(int rank, int baseX, int baseY, int poseX, int poseY, int x, int y) {
        final Actor unit;

        if ((unit = runnerOnBase(rank, null)) == null) {
            return;
        }

        drawBufferRegion(graphics, x - 2, y - 2, 40, 40, 0, 0);
        {
            final int spriteX = unit.posX - (baseX - poseX);
            final int spriteY = unit.posY - (baseY - poseY);

            // Clears attribute 11 before positioning and drawing.
            unit.attributes[11] = 0;
            setClipRect(x - cameraX + 1, y - cameraY, 36, 35);

            if (unit.state == 3) {
                unit.updateSprite();
            }

            // Positions are fixed-point with 7 fractional bits. Shifting right by 7 gives whole
            // pixels.
            setSpritePosition(unit.attributes, (spriteX >> 7), (spriteY >> 7));
            updateAndDrawSprite(unit.attributes, graphics);
        }
    }

    private static void drawInsetBackdrops() {
        drawInsetBackdrop(offscreenGraphics, 64 + 64, 10 + 9, 34 + 17 * 2, 24 + 5, 1);
        drawInsetBackdrop(offscreenGraphics, 72, 10 + 9, 17 * 3, 24, 2);
        drawInsetBackdrop(offscreenGraphics, 16, 10 + 9, 17 * 2, 24 + 6, 3);
    }

    private static void drawRunnerInsets() {
        drawRunnerInset(1, 0x1A700, 0xBC80, 0x4E80, 0x1780, 64 + 64, 10 + 9);
        drawRunnerInset(2, 0x13B00, 0x9880, 0x2D80, 0x1100, 64 + 8, 10 + 9);
        drawRunnerInset(3, 0xCF00, 0xBC80, 0x0C80, 0x1100, 64 - 8 * 6, 10 + 9);
    }

    private static void drawHelpPage(boolean isMatchMenu) {
        final int x = 88 + 0;
        int y = 51;
        int extra = 0;
        int index = 0;

        if (isMatchMenu) {
            if (phase == 3) {
                drawScrolledView(graphics, 176, 204);
            } else {
                drawHud(false);
            }
            y += 51;
            extra = 19;
            index = tipState[0];
        } else {
            y += 59;
            // Menus without a match are looked up as resource 196 plus the buffered key.
            index = 196 + bufferedKey;
        }

        final String[] rows = (String[]) assets[index];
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
            drawSprite(flagsArray, (blinkCounter++ & 3) < 2 ? 0 : 1, false, graphics);
        } else if (index == 200) {
            sprites[6].drawModule(graphics, 0, 80, top + 2 + 13, 0);
        } else if (index == 206) {
            setSpritePosition(powerMeter, (88 + 0) - 17, top + 20 + 29);
            updateAndDrawSprite(powerMeter, graphics);

            if (powerMeter[7] == 0) {
                drawText(getString(12189733), 88, top + 20 - 1, 2, 1, graphics);
            } else if (powerMeter[7] <= 9) {
                drawText(getString(12189734), 88, top + 20 - 1, 2, 1, graphics);
                drawText(getString(12189730), 88, top + 87 + 9, 2, 1, graphics);
                drawText(getString(12189731), 88, top + 87 + 9 + 11, 2, 1, graphics);
            } else if (powerMeter[7] <= 14) {
                drawText(getString(12189735), 88, top + 20 - 1, 2, 1, graphics);
                drawText(getString(12189730), 88, top + 87 + 9, 2, 1, graphics);
                drawText(getString(12189732), 88, top + 87 + 9 + 11, 2, 1, graphics);
            }
        } else if (index == 197) {
            int[] circle = currentTeam.attributes;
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
            final Image pad = ((Image) assets[25]);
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
        if (mode == 3 && randomThemeRolled == 1) {
            // After the first roll this yields -1 to 2. -1 falls through to the time-of-day
            // default.
            mode = -1 + Math.abs(random.nextInt() % (5 - 1));
        } else if (mode == 3) {
            randomThemeRolled = 1;
            mode = 0;
        }

        timeOfDay = mode;
        switch (timeOfDay) {
            case 0:
                skyTopColor = 0x3366FF;
                skyBottomColor = 0xBBEEFF;
                break;

            case 1:
                skyTopColor = 0x476D8D;
                skyBottomColor = 0xFFC861;
                break;

            case 2:
                skyTopColor = 0x222244;
                skyBottomColor = 0x225599;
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
        graphics.setColor(skyTopColor);
        graphics.fillRect(x, y, 176, 60);
        fillGradient(graphics, x, y + 60, 176, 90, skyTopColor, skyBottomColor, 90);

        if (timeOfDay == 2) {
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
        anchorY = alignVertical(anchorY, height, anchor);

        g.setClip(0, 0, 176, 204);
        drawSlotBox(g, anchorX, anchorY, width, height, 0, null, 0, false);
        g.setClip(0, 0, 176, 204);
        sprite.drawFrame(g, frame, anchorX, anchorY, 0, 0, 0);
    }

    private static void drawSlotBox(Graphics g, int anchorX, int anchorY, int width, int height, int anchor, String label, int labelAlign, boolean restoreClip) {
        anchorX = alignHorizontal(anchorX, width, anchor);
        anchorY = alignVertical(anchorY, height, anchor);

        if (restoreClip) {
            g.setClip(anchorX, anchorY, width, height);
        }

        if (label == null) {
            drawBorderBox(g, anchorX + 1, anchorY + (21 - 17), width - 2, height - (32 - 21));
        } else {
            drawBorderBox(g, anchorX + 1, anchorY + 14 + 4, width - 2, height - 25);
            drawLabel(g, anchorX + 1, anchorY + (21 - 17), width - 2, label, labelAlign);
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
        fillGradient(g, x, y, width, height, 0xF8F0D0, 0xB8A070, 16);
        restoreClip(g);
    }

    /**
     * Gives the pitch (0..7) that the pitcher in playerStats row pitcherRow throws with direction
     * 1 (up), 2 (left), 3 (right) or 4 (down), or 8 when that direction has no pitch. Columns 7..14
     * hold the weights of the eight pitches; the pitches with a weight other than 0 are given to
     * the directions in order, so a pitcher has at most four.
     */
    private static int findLaneIndex(int direction, int pitcherRow) {
        int found = 0;
        for (int pitch = 0; pitch < 8; pitch++) {
            if (playerStats[pitcherRow][7 + pitch] != 0) {
                found++;
                if (found == direction) {
                    return pitch;
                }
            }
        }
        return 8;
    }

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
        bannerSprite.drawFrame(g, 0, x, y + offset, 0, 0, 0);
        // The clip is restored between the halves because clipRect only narrows the current clip.
        restoreClip(g);
        g.clipRect(x + (w + 1 >> 1), y + offset, w >> 1, 10);
        bannerSprite.drawFrame(g, 1, x + w, y + offset, 0, 0, 0);
        restoreClip(g);
    }

    private static void drawPanel(Graphics g, int x, int y, int w, int h, boolean withBanner, int fill)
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
        if(withBanner)
        {
            g.clipRect(x, y, w, h);
            bannerSprite.drawFrame(g, 4, x, y + (h - 10 >> 1), 0, 0, 0);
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
    private static int alignVertical(int x, int w, int align)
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
        teamTabSprite.palette = slot;
        teamTabSprite.drawFrame(g, 0, x, y, 0, 0, 0);
        drawText(textTable[slot], x + 12 + 1, y + 2, 2, 1, graphics);
        teamTabSprite.drawFrame(g, 1, x + 25 + 1, y + 11, 0, 0, 0);
        drawText(text, x + 25 + 1, y + 1, 2, 0, graphics);
        if(team == 5 || team == 4)
            badgeRenderer.drawFrame(g, team, x + 74, y, 0, 0, 0);
    }

    private static void drawTag(Graphics g, int x, int y, int type, int labelIndex, String extra)
    {
        int width;
        if(type == 1)
        {
            badgeRenderer.drawFrame(g, 1, x, y, 0, 0, 0);
            width = 57;
        } else
        if(type == 2)
        {
            badgeRenderer.drawFrame(g, 2, x, y, 0, 0, 0);
            width = 86;
        } else
        {
            badgeRenderer.drawFrame(g, 0, x, y, 0, 0, 0);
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
        drawStatBar(x + 7, y + 12, 72, 9);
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
        teamTabSprite.palette = slot;
        teamTabSprite.drawFrame(g, 0, x, y, 0, 0, 0);
        badgeRenderer.drawFrame(g, 3, x + 23, y, 0, 0, 0);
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
            left = "^" + strikeCount;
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
        frameSprite.drawFrame(g, 0, x, y, 0, 0, 0);
        drawText("-", x + 88, y + 2, 2, 1, graphics);
        drawText("" + ballsCount, x + 82, y + 2, 2, 1, graphics);
        drawText("" + strikeCount, x + 94, y + 2, 2, 1, graphics);
        String right = outCount + " " + getString(12255246);
        if(outCount >= 2)
            right += "S";
        drawText(right, x + 99 - 25, y + 2, 2, 2, graphics);
        String left;
        // Two currentHalf values share one number: 1 and 2 give 1, 3 and 4 give 2. Only 1, 2 and 3
        // get "st", "nd" and "rd". Every other value, 0 included, gets "th".
        switch(currentHalf + 1 >> 1)
        {
        default:
            left = (currentHalf + 1 >> 1) + "th";
            break;

        case 1: // '\001'
            left = (currentHalf + 1 >> 1) + "st";
            break;

        case 2: // '\002'
            left = (currentHalf + 1 >> 1) + "nd";
            break;

        case 3: // '\003'
            left = (currentHalf + 1 >> 1) + "rd";
            break;
        }
        drawText(left, x + 12, y + 2, 2, 0, graphics);
        graphics.setClip(0, 0, 176, 204);
        // Odd currentHalf draws the arrow lower, at y + 8 with direction 0. Even currentHalf draws it at
        // y + 4 with direction 2.
        drawArrow(x + 6, y + ((currentHalf & 1) != 0 ? 8 : 4), 4, (currentHalf & 1) != 0 ? 0 : 2, 0, 0xffffff, true);
    }

    private static void drawStatsRow(Graphics g)
    {
        drawPairCell(g, 28, 1, 0, getString(11993109), "" + getHitCount());
        drawPairCell(g, 65, 1, 0, getString(11993110), "" + derbyAttempts);
        drawCounterBox(g, 102, 1);
    }

    private static void drawCounterBox(Graphics g, int x, int y)
    {
        frameSprite.drawFrame(g, 1, x, y, 0, 0, 0);
        drawText(getString(11993108), x + 3, y + 2, 2, 0, graphics);
        drawText("" + derbyRound, x + 45 - 4, y + 2, 2, 2, graphics);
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
        fillSplitRect(x - (w + 1 >> 1), y, w - 1, 14);
        drawShadowBox(x - (w + 1 >> 1), y, w, 15);
        // Shifting x by half the text width puts the text centred on x whichever alignment is
        // used.
        if(align == 2)
            x += textWidth >> 1;
        else
        if(align == 0)
            x -= textWidth >> 1;
        drawText(s, x, y + 3, 2, align, graphics);
    }

    private static void drawScrollItem(int x, int y, int w, int h, int type, boolean redrawOnly)
    {
        // The panel is mirrored horizontally. For x = 10 and w = 60 it moves to 106.
        if(currentTeam.side == 0)
            x = 176 - x - w;
        // With redrawOnly set, only the area plus a 3-pixel side and 8-pixel bottom margin is redrawn,
        // and no panel is drawn.
        if(redrawOnly)
        {
            clipAndRedraw(x - 3, y, w + 6, h + 8);
            setScreenMode(1);
            return;
        }
        graphics.setClip(0, 0, 176, 204);
        graphics.setColor(0xffffff);
        if(tier == 5)
            h -= 11;
        resetTextMetrics();
        switch(type)
        {
        case 0: // '\0'
            drawSlot(graphics, x, y, w, h, 0, true);
            x += 13;
            int softkeyLabel;
            int softKey;
            if(tier == 5)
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
            String title = getString(12189707 + selectedActor.state);
            drawLabeledSlot(graphics, x, y, w, h, 0, title, 1, true);
            String msg = getString(12255268);
            drawTextAligned(msg, x + (w + 1 >> 1), y + 20 + 2, 2, 1, false);
            break;

        case 2: // '\002'
            String errorTitle = getString(12255269);
            drawLabeledSlot(graphics, x, y, w, h, 0, errorTitle, 1, true);
            y += 24;
            for(int i = 1; i <= 3; i++)
            {
                // Only bits 1 to 3 are tested; bit 0 is ignored. Each shown line moves y down 12
                // pixels.
                if((occupiedBases & 1 << i) != 0)
                {
                    String baseLabel = getString(12255269 + i);
                    boolean set = (chosenBases & 1 << i) != 0;
                    // A checked item is prefixed with '^', an unchecked one with '~'.
                    int mark = set ? 94 : 126;
                    drawText("" + (char)mark + baseLabel, x + (w + 1 >> 1), y, 2, 1, graphics);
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
        if(cachedImage == null)
        {
            cachedImage = Image.createImage(176, 12);
            cachedHeaderColor = 0;
        }
        // cachedHeaderColor holds a string key, not a colour. The footer image is rebuilt only
        // while it is 0 or less. When summaryShown is true it stays 0, so the image is cleared on
        // every call and no text is drawn.
        if(cachedHeaderColor <= 0)
        {
            Graphics ig = cachedImage.getGraphics();
            ig.setColor(6312000);
            ig.fillRect(0, 0, 176, 12);
            Actor player = findFocusedSprite();
            if(!summaryShown)
            {
                if(player != null)
                    cachedHeaderColor = player.controlMode != 2 ? 12648448 : 12648449;
                else
                    cachedHeaderColor = 12648450;
            }
            if(cachedHeaderColor != 0)
                drawText(getString(cachedHeaderColor), 83, 1, 0, 1, ig);
        }
        // Anchor 20 is TOP | LEFT.
        graphics.drawImage(cachedImage, 0, 192, 20);
    }

    private static void drawEntry(int teamSlot, int rowY)
    {
        // Parameter teamSlot is the entry index and rowY is the screen row.
        drawText("^" + scores[teamSlot], 146, rowY, 2, 1, graphics);
        drawText("^" + labelTable[teamSlot], 88, rowY, 2, 1, graphics);
        graphics.setClip(0, 0, 176, 204);
        teamEmblem.palette = teamSlot;
        teamEmblem.drawFrame(graphics, 1, 4, rowY - 7, 0, 0, 0);
    }

    private static void drawMarker()
    {
        if(tier == 5)
            return;
        boolean showMarker = true;
        int markerAction;
        int markerX;
        int markerY;
        if(summaryShown)
        {
            // currentTeam.side chooses the side here, the same flag that mirrors drawScrollItem.
            markerX = currentTeam.side != 1 ? 32 : 130;
            markerY = 69;
            markerAction = 0;
        } else
        {
            markerX = pitcherHand != 0 ? 79 : 84;
            markerY = 68;
            markerAction = 4;
            // Outside the summary, the marker is drawn only while awayTeam.holdsBall is set.
            showMarker = awayTeam.holdsBall;
        }
        if(showMarker)
            sprites[6].drawModule(graphics, markerAction, markerX, markerY - cameraY, 0);
    }

    private static void drawBoard()
    {
        // Playing the animation only when attribute 5 is not 3 keeps it from restarting every
        // frame.
        if(selectedActor.attributes[5] != 3)
            playAnimation(selectedActor.attributes, 3);
        graphics.setColor(0);
        graphics.setClip(0, 0, 176, 204);
        // Board coordinates carry 7 fractional bits. For example, boardX = 11264 is pixel 88.
        graphics.fillArc((boardX >> 7) - 4, 190, 8, 4, 0, 360);
        setSpritePosition(selectedActor.attributes, boardX >> 7, boardY >> 7);
        updateAndDrawSprite(selectedActor.attributes, graphics);
    }

    private static void drawCorner()
    {
        graphics.setClip(0, 0, 176, 204);
        // Aligns the frame's bottom-right corner with the last pixel of the 176 by 204 screen.
        sprites[7].drawModule(graphics, 7, 175 - sprites[7].getModuleWidth(7), 203 - sprites[7].getModuleHeight(7), 0);
    }

    private static void resetInputFlags()
    {
        keyState = 0;
        releasedKeys = 0;
        heldKeys = 0;
        pendingHeldKeys = 0;
        pendingPressedKeys = 0;
        pendingReleasedKeys = 0;
    }

    /**
     * Only states 1 (pressed) and 0 (released) change anything. Presses and releases build up in
     * the pending masks until commitInputFlags runs.
     */
    private static void setInputFlag(int bit, int state)
    {
        if(state == 1)
        {
            pendingPressedKeys |= bit;
            pendingHeldKeys |= bit;
        } else
        if(state == 0)
        {
            pendingReleasedKeys |= bit;
            pendingHeldKeys &= ~bit;
        }
    }

    /**
     * Pressed and released hold for one committed frame and are then cleared. pendingHeld is kept,
     * so a key stays held until its release is seen.
     */
    private static void commitInputFlags()
    {
        keyState = pendingPressedKeys;
        releasedKeys = pendingReleasedKeys;
        heldKeys = pendingHeldKeys;
        pendingPressedKeys = 0;
        pendingReleasedKeys = 0;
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

    private static void drawBarGauge(int y, int limit, int textKey, boolean clearFirst)
    {
        if(blinkCounter > limit)
            return;
        int px = 38;
        int py = y;
        int width = 100;
        int height = 5;
        int progress = blinkCounter < 0 ? 0 : blinkCounter;
        graphics.setClip(0, 0, 176, 204);
        if(clearFirst)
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
        int barW = 49 * progress / limit;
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
            backdropSprite.drawFrame(graphics, 1, 0, 0, 0, 0, 0);
            backSprite.drawFrame(graphics, 0, 88, 116, 0, 0, 0);
            restorePreviousGraphics();
            graphics.drawImage(backgroundImage, 0, 0, 20);
            needsRedraw = true;
        }
        if(blinkCounter < 10)
        {
            drawBarGauge(191, 10, 12189696, false);
            System.gc();
        }
        // The switch sees the value from before the increment, so each call runs one loading step.
        // Steps 0 to 9 run once each, and every later call falls to default.
        switch(blinkCounter++)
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
                blinkCounter = 0;
                attackTimer = countdown = 0;
                subState = 1;
                backdropSprite.buildCache(1, 0, -1, -1);
                backdropSprite.palette = 1;
                backdropSprite.dropCache(0, 0, -1, true);
                backdropSprite.finishCache();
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
            syncResources();
            // The resource must be locked and syncResources run before its slot in resourceTable
            // is read.
            teamUniformIds = (byte[])assets[180];
            break;

        case 3: // '\003'
            arrowSprite = loadAnimation(33, 0, false);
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
        arrowSprite = null;
        // Releases what initGame locked (190, 191) and the sprites showMenu loaded. syncResources
        // then applies the unlocks.
        unlockResource(190);
        unlockResource(191);
        sprites[19] = null;
        unlockResource(4);
        backdropSprite = null;
        unlockResource(3);
        backSprite = null;
        syncResources();
    }

    private static void loadAssetsA()
    {
        lockResource(47);
        lockResource(49);
        syncResources();
    }

    private static void initGame()
    {
        lockResource(190);
        lockResource(191);
        lockResource(185);
        syncResources();
        // Loaded only when missing; releaseScreen nulls this slot.
        if(sprites[19] == null)
            sprites[19] = loadAnimation(14, 0, true);
        int textKey = 12451841;
        menuLabels = new String[9];
        // Nine keys, 12451841 through 12451849 inclusive, fill menuLabels in order.
        for(int i = textKey; i <= 12451849; i++)
            menuLabels[i - textKey] = getString(i);

        benchHitters = reliefPitchers = null;
        userLineup = null;
        cursorPos[0] = -1;
        cursorPos[1] = -1;
        skillLevel = 0;
        inningsPerGame = 3;
        bonusA = 1;
        markerRow = -1;
        timeOfDay = 0;
        seasonDays = 29;
        cursor[0] = savedCursor[0];
        listLimits[0] = (short)menuLabels.length;
        scrollTop[0] = savedCursor[1];
        scrollIndex[0] = savedCursor[2];
        // Without allowContinue, the last of the nine entries is left out of the card.
        if(!allowContinue)
            listLimits[0]--;
        needsRedraw = false;
        subState = 2;
        needsRedraw = false;
    }

    private static void showMenu(int maxVisible, Sprite icon, int textKey)
    {
        // Already on screen 7, the menu is rebuilt only when forced.
        if(screenMode == 7 && !restartPending)
            return;
        if(restartPending)
        {
            if(subState == 2)
                playEffect(10, true);
            restartPending = false;
        }
        switchScreen(7);
        graphics.setClip(0, 0, 176, 204);
        // The sprites are updated with a zero viewport and painted with a vertical offset of 4.
        Sprite.setCacheLimit(0, 0);
        sprites[7].cacheMode = -1;
        backdropSprite = loadAnimation(4, 0, true);
        backdropSprite.palette = 1;
        backSprite = loadAnimation(3, 0, true);
        backdropSprite.cacheMode = 0;
        backdropSprite.applyCacheMode();
        backSprite.cacheMode = 0;
        backSprite.applyCacheMode();
        Sprite.setCacheLimit(0, 4);
        backdropSprite.drawFrame(graphics, 1, 0, 0, 0, 0, 0);
        backSprite.drawFrame(graphics, 0, 88, 0, 0, 0, 0);
        int softKeyLabel = subState == 2 ? 131072 : 131073;
        drawSoftKeys(softKeyLabel, true);
        if(icon != null)
            drawSpriteSlot(graphics, 88, 150, 140, 14 * maxVisible + 16 + (menuLabels.length > maxVisible ? 17 : 0), 3, icon, textKey);
        else
            drawSlot(graphics, 88, 150, 140, 14 * maxVisible + 16 + (menuLabels.length > maxVisible ? 17 : 0), 3, false);
        // Drawing went to the switched buffer. The previous target is restored before the buffer
        // image is copied on.
        restorePreviousGraphics();
        graphics.drawImage(backgroundImage, 0, 0, 20);
    }

    private void updateListMenu(int visibleRows)
    {
        blinkCounter++;
        int menuRows;
        Sprite icon;
        if(subState == 2)
        {
            menuRows = 4;
            icon = buttonSprite;
        } else
        {
            menuRows = 2;
            icon = null;
        }
        showMenu(menuRows, icon, 0);
        if(menuLabels.length > visibleRows)
        {
            // arrowOffset cycles 0,0,1,1,2,2,1,1 over eight frames, so the two scroll arrows step in and out
            // by up to two pixels.
            int arrowOffset = blinkCounter % 4 >> 1;
            if((blinkCounter / 4 & 1) != 0)
                arrowOffset = 2 - arrowOffset;
            int listHeight = visibleRows * 14;
            listHeight += 16;
            // With four rows listHeight is 72, which puts the arrows at 113 + arrowOffset and 185 - arrowOffset around y 150.
            int topArrowY = 150 - (listHeight >> 1) - 1 + arrowOffset;
            int bottomArrowY = 150 + (listHeight >> 1) - 1 - arrowOffset;
            drawScrollArrows(88, topArrowY, bottomArrowY, 0, visibleRows, true, true);
        }
        // Read before key handling, so the marker below uses this frame's starting scroll offset.
        int startScrollTop = scrollTop[0];
        // Repaints the background under the marker column so a blinking or moved marker leaves no
        // trace; the clip then goes back to the full 176x204 screen.
        graphics.setClip(153, 103, 30, 22 + 14 * visibleRows);
        graphics.drawImage(backgroundImage, 0, 0, 20);
        graphics.setClip(0, 0, 176, 204);
        if(heldKeys != 0 || !needsRedraw)
        {
            redrawMenu();
            advanceAnimPhase();
            if(needsRedraw)
                if((keyState & 0xc0028) != 0)
                {
                    // cursor[0] always equals scrollTop[0] + cursorRow[0]: the row moves first,
                    // and the list scrolls only when the row would leave the window of visibleRows visible
                    // rows.
                    scrollIndex[0]--;
                    if(scrollIndex[0] < 0)
                    {
                        if(cursor[0] > 0)
                            scrollTop[0]--;
                        scrollIndex[0] = 0;
                    }
                    cursor[0]--;
                    if(cursor[0] < 0)
                    {
                        // wrap around to the last entry
                        cursor[0] = listLimits[0] - 1;
                        // Wrapping to the end shows the last visibleRows entries with the cursor on the
                        // bottom row; with 9 entries and visibleRows of 4 that gives scrollTop 5, row 3 and
                        // cursor 8.
                        scrollIndex[0] = (byte)(visibleRows - 1);
                        scrollTop[0] = (short)Math.max(0, listLimits[0] - visibleRows);
                    }
                    needsRedraw = false;
                } else
                if((keyState & 0x300280) != 0)
                {
                    scrollIndex[0]++;
                    if(scrollIndex[0] >= visibleRows)
                    {
                        if(scrollTop[0] < listLimits[0] - visibleRows)
                            scrollTop[0]++;
                        scrollIndex[0]--;
                    }
                    cursor[0]++;
                    if(cursor[0] >= listLimits[0])
                    {
                        // Wrapping past the end resets all three values together so the invariant
                        // also holds at the top.
                        cursor[0] = 0;
                        scrollTop[0] = 0;
                        scrollIndex[0] = 0;
                    }
                    needsRedraw = false;
                } else
                if((keyState & 0x410040) != 0)
                {
                    playEffect(7, false);
                    setScreenMode(0);
                    // States 8, 56, 63 and 10 are two-entry prompts: entry 0 starts the flow, and
                    // entry 1 moves to the confirmation state drawn by handleConfirmDialog.
                    if(subState == 8 || subState == 56 || subState == 63 || subState == 10)
                    {
                        bufferedKey = 0;
                        switch(cursor[0])
                        {
                        case 0: // '\0'
                            if(subState == 10)
                            {
                                blinkCounter = 0;
                                setStates(3, 14);
                                break;
                            }
                            if(subState == 63)
                            {
                                blinkCounter = 0;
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
                            if(subState == 10)
                                subState = 17;
                            else
                            if(subState == 63)
                                subState = 14;
                            else
                            if(subState == 8)
                                subState = 15;
                            else
                            if(subState == 56)
                                subState = 57;
                            break;
                        }
                    } else
                    {
                        // This copy survives only on the early return below; otherwise the cursor
                        // is zeroed and saved again.
                        savedCursor[0] = (byte)cursor[0];
                        savedCursor[1] = (byte)scrollTop[0];
                        savedCursor[2] = scrollIndex[0];
                        // entryIndex indexes menuLabels, not the visible row, so it can run one past
                        // cursor[0].
                        int entryIndex = 0 + cursor[0];
                        // entry 3 is hidden while continuing is not allowed
                        if(!allowContinue)
                            if(entryIndex >= 3)
                                entryIndex++;
                        statusText = menuLabels[entryIndex];
                        // For the first three entries a notice is shown in state 64 instead, and
                        // the cursor stays where it was.
                        if(continueEnabled && entryIndex >= 0 && entryIndex <= 2)
                        {
                            needsRedraw = false;
                            subState = 64;
                            return;
                        }
                        cursor[0] = 0;
                        scrollTop[0] = 0;
                        scrollIndex[0] = 0;
                        savedCursor[0] = (byte)cursor[0];
                        savedCursor[1] = (byte)scrollTop[0];
                        savedCursor[2] = scrollIndex[0];
                        switch(entryIndex)
                        {
                        case 0: // '\0'
                            tier = 1;
                            // With a save in the slot the player first gets a choice state;
                            // without one the flow starts directly, the same way it does after a
                            // confirmed erase.
                            if(hasSaveSlot(3))
                                subState = 9;
                            else
                                setStates(3, 8);
                            break;

                        case 1: // '\001'
                            tier = 2;
                            if(hasSaveSlot(5))
                                subState = 7;
                            else
                                setStates(3, 18);
                            break;

                        case 2: // '\002'
                            tier = 4;
                            if(hasSaveSlot(11))
                                subState = 55;
                            else
                                setStates(3, 18);
                            break;

                        case 3: // '\003'
                            blinkCounter = 0;
                            subState = 5;
                            break;

                        case 4: // '\004'
                            tier = 5;
                            if(hasSaveSlot(15))
                                subState = 62;
                            else
                            {
                                blinkCounter = 0;
                                setScreenMode(0);
                                setStates(3, 82);
                            }
                            break;

                        case 5: // '\005'
                            tier = 6;
                            subState = 3;
                            break;

                        case 6: // '\006'
                            tier = 7;
                            blinkCounter = 0;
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
                            subState = 71;
                            break;
                        }
                    }
                } else
                if((keyState & 0x8000) != 0 && (subState == 8 || subState == 56 || subState == 63 || subState == 10))
                {
                    playEffect(8, false);
                    needsRedraw = false;
                    subState = 1;
                    setScreenMode(0);
                }
        }
        // blinking marker next to the highlighted entry
        if(markerRow >= 0 && markerRow - startScrollTop < visibleRows && (blinkCounter & 7) < 4)
        {
            int markerY = 103 + 22;
            // Rows are 14 pixels apart, starting at y 125.
            markerY += (markerRow - startScrollTop) * 14;
            graphics.setClip(0, 0, 176, 204);
            if(arrowSprite == null)
                arrowSprite = loadAnimation(33, 0, false);
            arrowSprite.drawModule(graphics, 3, 153, markerY, 0);
        }
    }

    private static void handleExitPrompt()
    {
        int choice = showDialogText(getString(12517396), (new StringBuffer()).append(getString(12517390)).append(getString(12517396)).append("?").toString(), 116, 2);
        // -1 returns to state 1 and 1 clears confirmReturn; other results change neither.
        if(choice == -1)
            subState = 1;
        else
        if(choice == 1)
            gameRunning = false;
    }

    private static void handleConfirmDialog()
    {
        if(subState == 64)
        {
            // State 64 is a notice only; any key dismisses it back to state 1.
            showDialogText(getString(12451875), getString(12451881), 116, 0);
            if(keyState != 0)
                subState = 1;
            return;
        }
        int headTextId = -1;
        int slotTextId = -1;
        switch(subState)
        {
        case 17: // '\021'
            headTextId = 12451876;
            slotTextId = 12451841;
            break;

        case 15: // '\017'
            headTextId = 12451876;
            slotTextId = 12451842;
            break;

        case 14: // '\016'
            headTextId = 12451876;
            slotTextId = 12451845;
            break;

        case 57: // '9'
            headTextId = 12451877;
            slotTextId = 12451843;
            break;
        }
        int choice = showDialogText(getString(12451875), (new StringBuffer()).append(getString(headTextId)).append(getString(slotTextId)).append(getString(12451878)).toString(), 116, 2);
        // A result of 0 changes nothing; 1 confirms and any other value declines.
        if(choice != 0)
            if(choice == 1)
            {
                // Confirming clears the save flags of the chosen slot group and starts the same
                // flow the main menu starts when no save exists: 15 clears 4 to 8, 57 clears 11 to
                // 14, 14 clears 15, and 17 clears 3.
                if(subState == 15)
                {
                    clearSaveSlots(4, 8);
                    setStates(3, 18);
                } else
                if(subState == 57)
                {
                    clearSaveSlots(11, 14);
                    setStates(3, 18);
                } else
                if(subState == 14)
                {
                    clearSaveSlots(15, 15);
                    blinkCounter = 0;
                    setScreenMode(0);
                    setStates(3, 82);
                } else
                {
                    clearSaveSlots(3, 3);
                    setStates(3, 8);
                }
            } else
            {
                // Declining sends 15, 57 and 14 to states 7, 55 and 62; every other state, 17
                // included, goes to 9.
                subState = subState != 15 ? subState != 57 ? subState != 14 ? (byte)9 : (byte)62 : (byte)55 : (byte)7;
            }
    }

    private static void drawOptionMenu()
    {
        setSmallTextMetrics();
        // At most four rows are shown, centred on y 150; four rows give (56 + 1) >> 1 = 28 and a
        // top of 122.
        int listTop = 150 - (14 * Math.min(4, menuLabels.length) + 1 >> 1);
        int boxTop = listTop - 1;
        drawBufferRegion(graphics, 23, boxTop + 3, 130, 14 * Math.min(4, menuLabels.length) - 3, 0, 0);
        markerRow = -1;
        int rowY = boxTop;
        int labelIndex = scrollTop[0];
        // listPos counts visible rows and is compared with cursor[0]; labelIndex is the label index and can run
        // ahead of listPos.
        for(int listPos = scrollTop[0]; listPos < scrollTop[0] + Math.min(4, menuLabels.length);)
        {
            if(listPos == cursor[0])
                drawBar(graphics, 23, rowY + 3, 130);
            // Without allowContinue, label 3 is skipped both when it falls inside the window and
            // when the window starts past it.
            if(!allowContinue && listPos == 3 || !allowContinue && scrollTop[0] > 3 && listPos == scrollTop[0])
                labelIndex++;
            // markerRow stays -1 unless the label-3 entry is drawn, allowContinue is set and
            // cheatsOn is off; updateListMenu blinks its marker on that row.
            if(allowContinue && labelIndex == 3)
            {
                if(!moreGamesSeen)
                    markerRow = listPos;
                sprites[19].palette = 1;
            } else
            {
                sprites[19].palette = 0;
            }
            drawText(menuLabels[labelIndex], 88, rowY + 3, 19, 1, graphics);
            sprites[19].palette = 0;
            listPos++;
            labelIndex++;
            rowY += 14;
        }

        resetTextMetrics();
    }

    private void redrawMenu()
    {
        drawOptionMenu();
        needsRedraw = true;
    }

    private static void initAboutPages()
    {
        lockResource(182);
        syncResources();
        resetTextMetrics();
        // bufferedKey doubles as the string id of the current info page; 11927552 to 11927567 are
        // its 16 pages.
        bufferedKey = 11927552;
        needsRedraw = false;
        blinkCounter = 0;
        statusText = null;
        subState = 19;
    }

    private static void returnToMenu()
    {
        unlockResource(182);
        syncResources();
        blinkCounter = 4;
        setStates(2, 1);
    }

    private void updateAboutPages()
    {
        blinkCounter++;
        // Pages advance after 150 ticks or on a forward key, and stop at the last page rather than
        // wrapping.
        if(blinkCounter > 150 || (keyState & 0x5000c0) != 0)
        {
            bufferedKey++;
            if(bufferedKey > 11927567)
                bufferedKey = 11927567;
            blinkCounter = 0;
            needsRedraw = false;
        } else
        if((keyState & 0x80020) != 0)
        {
            bufferedKey--;
            if(bufferedKey < 11927552)
                bufferedKey = 11927552;
            blinkCounter = 0;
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
            String pageText = getString(bufferedKey);
            // Only the first page gets the MIDlet-Version application property appended.
            if(bufferedKey == 11927552)
                pageText = (new StringBuffer()).append(pageText).append(GloftBB07.instance.getAppProperty("MIDlet-Version")).toString();
            // Box height is 16 plus 11 pixels per token of the page text; three tokens give 49.
            int boxHeight = 16 + 11 * countTokens(getString(bufferedKey));
            drawSlot(graphics, 88, 116, 150, boxHeight, 3, true);
            drawTextAligned(pageText, 88, 116, 2, 1, true);
            needsRedraw = true;
        }
    }

    private static void loadHelpPages()
    {
        statusText = null;
        paintScreen(0);
        needsRedraw = true;
        // one loading step per call
        switch(blinkCounter++)
        {
        case 0: // '\0'
            unlockResource(4);
            backdropSprite = null;
            unlockResource(3);
            backSprite = null;
            syncResources();
            Sprite.setCacheLimit(0, 0);
            break;

        case 1: // '\001'
            // Locks resources 196 to 207 and 25; unloadHelpPages releases the same set, so both
            // lists must change together.
            for(int i = 0; i < 12; i++)
                lockResource(196 + i);

            lockResource(25);
            syncResources();
            break;

        case 2: // '\002'
            initSpriteState(powerMeter);
            initSpriteState(accuracyMeter);
            playAnimation(powerMeter, 3);
            break;

        case 3: // '\003'
            flagsArray = createEntry(32, 9);
            sprites[6] = loadAnimation(1, 0, true);
            break;

        case 4: // '\004'
            loadPalette();
            break;

        case 5: // '\005'
            currentTeam = new Actor(14, 4480, 17792, 0, 0, false, false);
            sprites[1] = loadAnimation(5, 0, false);
            playAnimation(currentTeam.attributes, 7);
            break;

        case 6: // '\006'
            resetTextMetrics();
            bufferedKey = 0;
            needsRedraw = false;
            subState = 21;
            Sprite.resetCacheCounts();
            Sprite.setCacheLimit(0, 36);
            break;
        }
        drawBarGauge(102, 6, 12189696, false);
    }

    private static void unloadHelpPages()
    {
        sprites[6] = null;
        removeSprite(flagsArray);
        flagsArray = null;
        // Mirrors the locks taken in step 1 of loadHelpPages.
        for(int i = 0; i < 12; i++)
            unlockResource(196 + i);

        unlockResource(25);
        sprites[1] = null;
        currentTeam = null;
        syncResources();
        blinkCounter = 4;
        setStates(2, 1);
    }

    private void updateHelpPages()
    {
        int previousPage = bufferedKey;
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
            unloadHelpPages();
            return;
        }
        // Animations restart only when the page actually changed.
        if(bufferedKey != previousPage)
        {
            playAnimation(currentTeam.attributes, 7);
            playAnimation(powerMeter, 3);
        }
        if(!needsRedraw)
        {
            paintScreen(0x80000);
            drawPageNumber(bufferedKey + 1, 1, 12);
        }
        // Pages 1, 6 and 10 are refreshed every frame; the others only when a redraw is due.
        if(!needsRedraw || bufferedKey == 1 || bufferedKey == 6 || bufferedKey == 10)
            drawHelpPage(false);
        needsRedraw = true;
    }

    private static void drawPageNumber(int page, int firstPage, int lastPage)
    {
        // The back arrow is hidden on the first page and the forward arrow on the last.
        if(page != firstPage)
            sprites[7].drawModule(graphics, 10, 5, 15, 1);
        if(page != lastPage)
            sprites[7].drawModule(graphics, 10, 41, 15, 0);
        drawText((new StringBuffer()).append(page).append("/").append(lastPage).toString(), 26, 15, 2, 1, graphics);
    }

    private static void initOptionsMenu()
    {
        statusText = null;
        menuLabels = new String[4];
        menuOptions = new String[4][];
        selectedOptions = new byte[4];
        menuLabels[0] = getString(12517386);
        menuOptions[0] = (new String[] {
            getString(12517398), getString(12517397)
        });
        selectedOptions[0] = (byte)(tipsEnabled ? 1 : 0);
        menuLabels[1] = (new StringBuffer()).append(getString(12517387)).append(" ").append(getString(12517400)).toString();
        // Eleven entries, 0 to 100 in steps of ten; the stored index is the value divided by ten,
        // so 45 shows as 40.
        menuOptions[1] = new String[11];
        for(int i = 0; i < menuOptions[1].length; i++)
            menuOptions[1][i] = (new StringBuffer()).append("").append(i * 10).toString();

        selectedOptions[1] = (byte)(sfxVolume / 10);
        menuLabels[2] = (new StringBuffer()).append(getString(12517388)).append(" ").append(getString(12517400)).toString();
        // Both volume rows share one label array.
        menuOptions[2] = menuOptions[1];
        selectedOptions[2] = (byte)(musicVolume / 10);
        menuLabels[3] = getString(12517410);
        menuOptions[3] = (new String[] {
            getString(12517401), getString(12517402)
        });
        selectedOptions[3] = vibrationOn;
        needsRedraw = false;
        cursor[0] = 0;
        blinkCounter = 0;
        if(subState == 3)
            subState = 4;
    }

    private static void updateOptionsScreen()
    {
        if(!needsRedraw)
        {
            if(topState == 2)
                paintScreen(1);
            else
            {
                drawHud(false);
                drawSoftKeys(1, true);
            }
        }
        drawMenuPopup(25, 102, 125, 12, true, topState != 2 ? statusText : null);
        needsRedraw = true;
        handleInput();
        if((keyState & 0x1800a0) != 0)
        {
            if(cursor[0] == 1)
            {
                // The chosen label is parsed back to a number, so index 7 sets 70.
                setSfxVolume(Integer.parseInt(menuOptions[1][selectedOptions[1]]));
                playEffect(3, true);
            }
            if(cursor[0] == 2)
            {
                setMusicVolume(Integer.parseInt(menuOptions[2][selectedOptions[2]]));
                // With musicVolume at 0, sound stops instead of playing a preview.
                if(musicVolume == 0)
                    stopAll();
                else
                    playEffect(13, true);
            }
            if(cursor[0] == 3)
            {
                vibrationOn = selectedOptions[3];
                if(vibrationOn != 0)
                {
                    Actor.vibrateBriefly();
                    return;
                }
            }
        } else
        if((keyState & 0x8000) != 0)
        {
            boolean enabled;
            if(selectedOptions[0] == 0)
            {
                enabled = false;
            } else
            {
                // restart the timer only when the option is switched on
                if(!tipsEnabled)
                    actorTimer = 0;
                enabled = true;
            }
            tipsEnabled = enabled;
            // Settings are saved before the menu arrays are dropped; nothing after this point may
            // read them.
            saveSettings();
            menuLabels = null;
            menuOptions = null;
            selectedOptions = null;
            cheatRows = null;
            // Entered from state 2, the screen returns there; otherwise the game resumes at
            // gameState 25.
            if(topState == 2)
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
        int entryCount = tier != 5 ? 15 : 7;
        statusText = "CHEAT MENU";
        menuLabels = new String[entryCount];
        menuOptions = new String[entryCount][];
        selectedOptions = new byte[entryCount];
        // Column 0 holds the cheat id the entry controls and column 1 its row in this menu.
        cheatRows = new byte[entryCount][2];
        byte menuRow;
        if(tier == 5)
        {
            menuLabels[0] = "Unlimited Outs";
            menuOptions[0] = (new String[] {
                getString(12517398), getString(12517397)
            });
            selectedOptions[0] = (byte)(unlimitedOuts ? 1 : 0);
            cheatRows[0][0] = 12;
            cheatRows[0][1] = 0;
            menuLabels[1] = "Outs";
            menuOptions[1] = (new String[] {
                (new StringBuffer()).append("").append(derbyAttempts).toString()
            });
            selectedOptions[1] = 0;
            cheatRows[1][0] = 30;
            cheatRows[1][1] = 1;
            menuLabels[2] = "HomeRuns";
            // roundHomeRuns is indexed by scoreTeam - 1, so scoreTeam must be at least 1.
            menuOptions[2] = (new String[] {
                (new StringBuffer()).append("").append(roundHomeRuns[derbyRound - 1][userSlugger]).toString()
            });
            selectedOptions[2] = 0;
            cheatRows[2][0] = 31;
            cheatRows[2][1] = 2;
            menuRow = 3;
        } else
        {
            menuRow = 0;
            menuLabels[menuRow] = "Runner on first";
            menuOptions[menuRow] = (new String[] {
                getString(12517398), getString(12517397)
            });
            selectedOptions[menuRow] = (byte)(runnerOnBase(1, null) == null ? 0 : 1);
            cheatRows[menuRow][0] = 0;
            cheatRows[menuRow][1] = 0;
            menuRow++;
            menuLabels[menuRow] = "Runner on second";
            menuOptions[menuRow] = (new String[] {
                getString(12517398), getString(12517397)
            });
            selectedOptions[menuRow] = (byte)(runnerOnBase(2, null) == null ? 0 : 1);
            cheatRows[menuRow][0] = 1;
            cheatRows[menuRow][1] = 1;
            menuRow++;
            menuLabels[menuRow] = "Runner on third";
            menuOptions[menuRow] = (new String[] {
                getString(12517398), getString(12517397)
            });
            selectedOptions[menuRow] = (byte)(runnerOnBase(3, null) == null ? 0 : 1);
            cheatRows[menuRow][0] = 2;
            cheatRows[menuRow][1] = 2;
            menuRow++;
            menuLabels[menuRow] = "Unlimited Outs";
            menuOptions[menuRow] = (new String[] {
                getString(12517398), getString(12517397)
            });
            selectedOptions[menuRow] = (byte)(unlimitedOuts ? 1 : 0);
            cheatRows[menuRow][0] = 12;
            cheatRows[menuRow][1] = 3;
            menuRow++;
            menuLabels[menuRow] = "Outs";
            menuOptions[menuRow] = (new String[] {
                "0", "1", "2"
            });
            // Current counts are clamped to the last option so the index stays inside each list.
            selectedOptions[menuRow] = (byte)Math.min(outCount, 2);
            cheatRows[menuRow][0] = 3;
            cheatRows[menuRow][1] = 4;
            menuRow++;
            menuLabels[menuRow] = "Strikes";
            menuOptions[menuRow] = (new String[] {
                "0", "1", "2"
            });
            selectedOptions[menuRow] = (byte)Math.min(strikeCount, 2);
            cheatRows[menuRow][0] = 4;
            cheatRows[menuRow][1] = 5;
            menuRow++;
            menuLabels[menuRow] = "Balls";
            menuOptions[menuRow] = (new String[] {
                "0", "1", "2", "3"
            });
            selectedOptions[menuRow] = (byte)Math.min(ballsCount, 3);
            cheatRows[menuRow][0] = 5;
            cheatRows[menuRow][1] = 6;
            menuRow++;
            menuLabels[menuRow] = "Player Score";
            menuOptions[menuRow] = (new String[] {
                (new StringBuffer()).append("").append(scores[0]).toString()
            });
            selectedOptions[menuRow] = 0;
            cheatRows[menuRow][0] = 6;
            cheatRows[menuRow][1] = 7;
            menuRow++;
            menuLabels[menuRow] = "CPU Score";
            menuOptions[menuRow] = (new String[] {
                (new StringBuffer()).append("").append(scores[1]).toString()
            });
            selectedOptions[menuRow] = 0;
            cheatRows[menuRow][0] = 7;
            cheatRows[menuRow][1] = 8;
            menuRow++;
            menuLabels[menuRow] = "Next Pitch";
            menuOptions[menuRow] = (new String[] {
                "FastBall", "Slider", "CurveBall", "ChangeUp", "SuperFB", "ScrewBall", "Knuckle", "Splitter", "Random"
            });
            // nextPitchType is used directly as an index into the nine pitch names, so it must stay
            // within 0 to 8.
            selectedOptions[menuRow] = (byte)nextPitchType;
            cheatRows[menuRow][0] = 13;
            cheatRows[menuRow][1] = 9;
            menuRow++;
            menuLabels[menuRow] = "Pitch Center";
            menuOptions[menuRow] = (new String[] {
                getString(12517398), getString(12517397)
            });
            selectedOptions[menuRow] = (byte)(pitchCenter ? 1 : 0);
            cheatRows[menuRow][0] = 14;
            cheatRows[menuRow][1] = 10;
            menuRow++;
        }
        // entries shared by both cheat menus
        menuLabels[menuRow] = "Hardcode Hit";
        menuOptions[menuRow] = (new String[] {
            getString(12517398), getString(12517397)
        });
        selectedOptions[menuRow] = (byte)(hardcodeHit ? 1 : 0);
        cheatRows[menuRow][0] = 8;
        cheatRows[menuRow][1] = menuRow;
        menuRow++;
        menuLabels[menuRow] = "Ball Power";
        menuOptions[menuRow] = (new String[] {
            (new StringBuffer()).append("").append(hardcodedPower).toString()
        });
        selectedOptions[menuRow] = 0;
        cheatRows[menuRow][0] = 9;
        cheatRows[menuRow][1] = menuRow;
        menuRow++;
        menuLabels[menuRow] = "Vertical Angle";
        menuOptions[menuRow] = (new String[] {
            (new StringBuffer()).append("").append(hardcodedVerticalAngle).toString()
        });
        selectedOptions[menuRow] = 0;
        cheatRows[menuRow][0] = 10;
        cheatRows[menuRow][1] = menuRow;
        menuRow++;
        menuLabels[menuRow] = "Horizontal Angle";
        menuOptions[menuRow] = (new String[] {
            (new StringBuffer()).append("").append(hardcodedHorizontalAngle).toString()
        });
        selectedOptions[menuRow] = 0;
        cheatRows[menuRow][0] = 11;
        // The last entry does not advance menuRow, which ends on the final row, 6 or 14.
        cheatRows[menuRow][1] = menuRow;
        needsRedraw = false;
        cursor[0] = 0;
        blinkCounter = 0;
    }

    /**
     * Edits the setting row under cursor[0]. byteTableD[row][0] selects the setting, and
     * byteTableD[row][1] indexes its value in byteL or its label row in menuOptions.
     */
    private static void runScriptOp() {
        if (!needsRedraw) {
            drawHud( false);
            drawSoftKeys(1, true);
        }
        drawMenuPopup(15, 102, 145, 12, true, statusText);
        needsRedraw = true;
        handleInput();
        // This key discards the menu data and returns to gameState 25 without applying the current
        // row.
        if ((keyState & 32768) != 0) {
            menuLabels = null;
            menuOptions = (String[][])null;
            selectedOptions = null;
            cheatRows = (byte[][])null;
            cursor[0] = 0;
            gameState = 25;
            return;
        }
        int valueStep;
        // valueStep is the step for numeric rows: ±1 from these two masks. Rows of type 9–11 also take
        // ±10 and ±100 from four other bits. With none of these keys valueStep is 0, and numeric rows
        // just rewrite their label.
        if ((keyState & 1048704) != 0) {
            valueStep = 1;
        }
        else if ((keyState & 524320) != 0) {
            valueStep = -1;
        }
        else {
            if ((cheatRows[cursor[0]][0] == 9 | cheatRows[cursor[0]][0] == 10 | cheatRows[cursor[0]][0] == 11)) {
                valueStep = 0;
                if ((keyState & 16) != 0) {
                    valueStep = 10;
                }
                else if ((keyState & 4) != 0) {
                    valueStep = -10;
                }
                else if ((keyState & 1024) != 0) {
                    valueStep = 100;
                }
                else if ((keyState & 256) != 0) {
                    valueStep = -100;
                }
            }
            else {
                valueStep = 0;
            }
        }
        switch (cheatRows[cursor[0]][0]) {
            case 0: {
                // Types 0–2 create actor 1–3 when the row's byteL value is 1, and remove it
                // otherwise.
                if (selectedOptions[cheatRows[cursor[0]][1]] == 1) {
                    createActor(1);
                    return;
                }
                removeActor(1);
                return;
            }
            case 1: {
                if (selectedOptions[cheatRows[cursor[0]][1]] == 1) {
                    createActor(2);
                    return;
                }
                removeActor(2);
                return;
            }
            case 2: {
                if (selectedOptions[cheatRows[cursor[0]][1]] == 1) {
                    createActor(3);
                    return;
                }
                removeActor(3);
                return;
            }
            case 3: {
                outCount = selectedOptions[cheatRows[cursor[0]][1]];
                break;
            }
            case 4: {
                strikeCount = selectedOptions[cheatRows[cursor[0]][1]];
                break;
            }
            case 5: {
                ballsCount = selectedOptions[cheatRows[cursor[0]][1]];
                break;
            }
            case 6: {
                scores[0] += valueStep;
                if (scores[0] < 0) {
                    scores[0] = 0;
                }
                else if (scores[0] > 99) {
                    scores[0] = 99;
                }
                menuOptions[cheatRows[cursor[0]][1]][0] = new StringBuffer().append("").append(scores[0]).toString();
                break;
            }
            case 7: {
                scores[1] += valueStep;
                if (scores[1] < 0) {
                    scores[1] = 0;
                }
                else if (scores[1] > 99) {
                    scores[1] = 99;
                }
                menuOptions[cheatRows[cursor[0]][1]][0] = new StringBuffer().append("").append(scores[1]).toString();
                break;
            }
            case 8: {
                hardcodeHit = (selectedOptions[cheatRows[cursor[0]][1]] == 1);
                break;
            }
            // Types 9–11 clamp to 0–20000, -180–180 and -255–255 respectively. With steps of 100,
            // type 9 reaches 20000 after 200 presses.
            case 9: {
                hardcodedPower += valueStep;
                if (hardcodedPower < 0) {
                    hardcodedPower = 0;
                }
                else if (hardcodedPower > 20000) {
                    hardcodedPower = 20000;
                }
                menuOptions[cheatRows[cursor[0]][1]][0] = new StringBuffer().append("").append(hardcodedPower).toString();
                break;
            }
            case 10: {
                hardcodedVerticalAngle += valueStep;
                if (hardcodedVerticalAngle < -180) {
                    hardcodedVerticalAngle = -180;
                }
                else if (hardcodedVerticalAngle > 180) {
                    hardcodedVerticalAngle = 180;
                }
                menuOptions[cheatRows[cursor[0]][1]][0] = new StringBuffer().append("").append(hardcodedVerticalAngle).toString();
                break;
            }
            case 11: {
                hardcodedHorizontalAngle += valueStep;
                if (hardcodedHorizontalAngle < -255) {
                    hardcodedHorizontalAngle = -255;
                }
                else if (hardcodedHorizontalAngle > 255) {
                    hardcodedHorizontalAngle = 255;
                }
                menuOptions[cheatRows[cursor[0]][1]][0] = new StringBuffer().append("").append(hardcodedHorizontalAngle).toString();
                break;
            }
            case 12: {
                unlimitedOuts = (selectedOptions[cheatRows[cursor[0]][1]] == 1);
                break;
            }
            case 13: {
                nextPitchType = selectedOptions[cheatRows[cursor[0]][1]];
                // pitchForced is on whenever the speed differs from 8, the default in its
                // declaration.
                pitchForced = (nextPitchType != 8);
                break;
            }
            case 14: {
                pitchCenter = (selectedOptions[cheatRows[cursor[0]][1]] == 1);
                break;
            }
            case 30: {
                // The step is added in byte arithmetic and then clamped to 0–9.
                derbyAttempts += (byte)valueStep;
                if (derbyAttempts < 0) {
                    derbyAttempts = 0;
                }
                else if (derbyAttempts > 9) {
                    derbyAttempts = 9;
                }
                menuOptions[cheatRows[cursor[0]][1]][0] = new StringBuffer().append("").append(derbyAttempts).toString();
                break;
            }
            case 31: {
                // derbyRound must be at least 1, since row derbyRound - 1 is used. The score is clamped to
                // 0–100.
                roundHomeRuns[derbyRound - 1][userSlugger] += valueStep;
                if (roundHomeRuns[derbyRound - 1][userSlugger] < 0) {
                    roundHomeRuns[derbyRound - 1][userSlugger] = 0;
                }
                else if (roundHomeRuns[derbyRound - 1][userSlugger] > 100) {
                    roundHomeRuns[derbyRound - 1][userSlugger] = 100;
                }
                menuOptions[cheatRows[cursor[0]][1]][0] = new StringBuffer().append("").append(roundHomeRuns[derbyRound - 1][userSlugger]).toString();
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
        scrollIndex[0] = 0;
        listLimits[0] = 2;
        showMenu(2, null, 0);
        needsRedraw = false;
        // Each of these modes advances to the next number; any other screenMode is left unchanged.
        if (subState == 9) {
            subState = 10;
        }
        else if (subState == 62) {
            subState = 63;
        }
        else if (subState == 55) {
            subState = 56;
        }
        else if (subState == 7) {
            subState = 8;
        }
        // Anchor 20 is TOP | LEFT, so the image covers the screen from the origin.
        graphics.drawImage(backgroundImage, 0, 0, 20);
    }

    private static void drawBlinkText(final String text, final int centerX, final int y, final boolean advanceBlink) {
        // Only calls passing true advance the shared stepCounter, so several blink texts in one
        // frame can keep one phase.
        if (advanceBlink) {
            ++blinkCounter;
        }
        final int measureText = measureText(text);
        // The cleared box is centred on centerX, one pixel wider than the text on the left, and 9 pixels
        // high.
        drawBufferRegion(graphics, centerX - (measureText >> 1) - 1, y, measureText + 1, 9, 0, 0);
        // The text is visible for 8 of every 16 counts.
        if ((blinkCounter & 0xF) < 8) {
            drawText(text, centerX, y, 2, 1, graphics);
        }
    }

    // Tracks a four-key sequence; completing it twice in a row toggles cheats.
    private static void advanceAnimPhase() {
        // Frames with no key held leave the phase unchanged, so pauses between presses do not
        // break the sequence. Any unexpected key resets it to 0.
        if (keyState != 0) {
            int nextPhase;
            if ((animPhase == 0 || animPhase == 4) && (keyState & 0x4) != 0x0) {
                nextPhase = animPhase + 1;
            }
            else if ((animPhase == 1 || animPhase == 5) && (keyState & 0x400) != 0x0) {
                nextPhase = animPhase + 1;
            }
            else if ((animPhase == 2 || animPhase == 6) && (keyState & 0x100) != 0x0) {
                nextPhase = animPhase + 1;
            }
            else if ((animPhase == 3 || animPhase == 7) && (keyState & 0x10) != 0x0) {
                // Completing phase 3 only advances to 4. Completing phase 7 toggles cheatsEnabled
                // and leaves the phase at 8, which matches no step. The next key press therefore
                // resets it to 0, even if that key starts the sequence.
                if (animPhase++ == 7) {
                    if (cheatsOn = !cheatsOn) {
                        playEffect(7, true);
                    }
                    else {
                        playEffect(8, true);
                    }
                }
                return;
            }
            else {
                nextPhase = 0;
            }
            animPhase = nextPhase;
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
        switch (++blinkCounter) {
            case 3: {
                linkScreenSprite = loadAnimation(23, 0, false);
                linkScreenSprite.buildCache(0, 0, -1, -1);
                linkScreenSprite.finishCache();
                break;
            }
            case 4: {
                iconSpriteSheet = loadAnimation(22, 0, false);
                break;
            }
            case 1: {
                unlockResource(4);
                backdropSprite = null;
                unlockResource(3);
                backSprite = null;
                syncResources();
                Sprite.setCacheLimit(0, 0);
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
                syncResources();
                break;
            }
            case 8: {
                scrollLimit = 0;
                blinkTimer = 0;
                backgroundScroll = 6;
                scrollSpeed = 1;
                // cheatsOn is set, and the settings saved, only the first time this sequence runs.
                if (!moreGamesSeen) {
                    moreGamesSeen = true;
                    saveSettings();
                }
                unlockResource(22);
                unlockResource(23);
                syncResources();
                blinkCounter = 0;
                subState = 6;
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
            linkScreenSprite.drawFrame(graphics, 7, 8, 196, 0, 0, 0);
            linkScreenSprite.drawFrame(graphics, 6, 168, 196, 0, 0, 0);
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
        // A page change requested by a key is stored in scrollSpeed and applied on the next frame,
        // before that frame reads keys. It then forces a full repaint.
        if (scrollSpeed != 0) {
            findAvailableSlot(scrollSpeed);
            scrollSpeed = 0;
            drawMenuScreen();
            needsRedraw = false;
        }
        if ((keyState & 0x410040) != 0x0 && currentUrl != null) {
            exitPending = true;
        }
        else if ((keyState & 0x1800A0) != 0x0) {
            scrollSpeed = (((keyState & 0x80020) != 0x0) ? -1 : 1);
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
                // The highlight moves down 25 pixels for each enabled item before scrollLimit. This
                // matches the 25-pixel spacing of the list in drawMenuScreen, where disabled items
                // take no row.
                int highlightY = 77;
                for (int i = 0; i < scrollLimit; ++i) {
                    if (!isSlotDisabled(backgroundScroll, i)) {
                        highlightY += 25;
                    }
                }
                graphics.setColor(16646144);
                graphics.drawRect(21, highlightY, 134, 26);
                graphics.drawRect(22, highlightY + 1, 132, 24);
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
            int arrowOffset = ++blinkCounter / 2 % 4;
            if (arrowOffset > 2) {
                arrowOffset = 4 - arrowOffset;
            }
            linkScreenSprite.drawFrame(graphics, ((keyState & 0x80020) != 0x0) ? 10 : 1, 10 + arrowOffset * 2, 102, 0, 0, 0);
            linkScreenSprite.drawFrame(graphics, ((keyState & 0x100080) != 0x0) ? 11 : 2, 166 - arrowOffset * 2, 102, 0, 0, 0);
        }
        if (currentUrl != null) {
            linkScreenSprite.drawFrame(graphics, 6, 168, 196, 0, 0, 0);
        }
        // Leaving the screen unlocks every category image and drops the link data. With hostNames
        // null, getUrl reads the application properties again.
        if ((keyState & 0x8000) != 0x0) {
            for (int j = 0; j < GameScreen.idList.length; ++j) {
                unlockResource(GameScreen.idList[j]);
            }
            syncResources();
            linkScreenSprite = null;
            iconSpriteSheet = null;
            hostNames = null;
            currentUrl = null;
            setStates(2, 1);
        }
    }

    // True when at least two link slots are available.
    private static boolean findNextSlot() {
        final int startCategory = GameScreen.backgroundScroll;
        boolean found = false;
        int usableCount = 0;
        do {
            // (x + 8) % 7 steps forward by one with wraparound. Every other category is visited
            // once and the starting one last. Categories 3 and 4 count if any of their four items
            // is usable. On return, backgroundScroll, scrollLimit and possibly currentUrl stay
            // wherever the scan stopped.
            GameScreen.backgroundScroll = (GameScreen.backgroundScroll + 8) % 7;
            scrollLimit = 0;
            if (!isSlotDisabled(GameScreen.backgroundScroll, scrollLimit) && GameScreen.backgroundScroll != 3
                    && GameScreen.backgroundScroll != 4 && ++usableCount >= 2) {
                found = true;
                break;
            }
            if ((GameScreen.backgroundScroll == 3 || GameScreen.backgroundScroll == 4) && findAvailableItem(1)
                    && ++usableCount >= 2) {
                found = true;
                break;
            }
        } while (GameScreen.backgroundScroll != startCategory);
        blinkTimer = 0;
        return found;
    }

    private static boolean findAvailableSlot(final int direction) {
        final int startCategory = GameScreen.backgroundScroll;
        boolean found;
        while (true) {
            // Adding direction + 7 keeps the sum non-negative for direction = -1, so category 0 steps back to 6
            // rather than to -1. The starting category is tested last. If nothing is usable, the
            // scan ends on it and returns false.
            GameScreen.backgroundScroll = (GameScreen.backgroundScroll + (direction + 7)) % 7;
            scrollLimit = 0;
            if (!isSlotDisabled(GameScreen.backgroundScroll, scrollLimit)) {
                currentUrl = getUrl(GameScreen.backgroundScroll, scrollLimit);
                found = true;
                break;
            }
            // Item 0 of categories 3 and 4 was tested just above; findAvailableItem then tries
            // items 1, 2, 3 and 0.
            if (GameScreen.backgroundScroll == 3 || GameScreen.backgroundScroll == 4) {
                if (findAvailableItem(1)) {
                    found = true;
                    break;
                }
            }
            if (GameScreen.backgroundScroll == startCategory) {
                found = false;
                break;
            }
        }
        blinkTimer = 0;
        return found;
    }

    private static boolean findAvailableItem(final int direction) {
        final int startItem = GameScreen.scrollLimit;
        boolean found;
        while (true) {
            // This wraps around items 0–3 in the same way as findAvailableSlot. The starting item
            // is tested last, and currentUrl is set only on success.
            GameScreen.scrollLimit += direction + 4;
            GameScreen.scrollLimit %= 4;
            if (!isSlotDisabled(GameScreen.backgroundScroll, GameScreen.scrollLimit)) {
                currentUrl = getUrl(GameScreen.backgroundScroll, GameScreen.scrollLimit);
                found = true;
                break;
            }
            if (GameScreen.scrollLimit == startItem) {
                found = false;
                break;
            }
        }
        return found;
    }

    private static void drawGradientBackground() {
        int edgeColor;
        int centerColor;
        if (backgroundScroll == 5) {
            edgeColor = 5405;
            centerColor = 31625;
        }
        else {
            edgeColor = 0;
            centerColor = 250;
        }
        final int targetColor = centerColor;
        int greenValue = (edgeColor >> 8 & 0xFF) << 8;
        int blueValue = (edgeColor & 0xFF) << 8;
        // Green and blue are interpolated in 8.8 fixed point over 102 steps, and red stays zero.
        // With the default endpoints, blue rises by 64000 / 102 = 627 per row and reaches 63954 >>
        // 8 = 249 at row 102.
        final int greenStep = (((targetColor >> 8 & 0xFF) << 8) - greenValue) / 102;
        final int blueStep = (((targetColor & 0xFF) << 8) - blueValue) / 102;
        for (int i = 0; i <= 102; ++i) {
            graphics.setColor((0 | (greenValue & 0xFF00) | (blueValue >> 8 & 0xFF)));
            graphics.drawLine(0, i, 176, i);
            // Rows 0–102 and 204–102 get the same colour, so the gradient runs from both edges to
            // the middle, where row 102 is drawn twice.
            graphics.drawLine(0, 204 - i, 176, 204 - i);
            greenValue += greenStep;
            blueValue += blueStep;
        }
    }

    private static void drawMenuScreen() {
        switchScreen(14);
        drawGradientBackground();
        if (backgroundScroll <= 2) {
            final int shownCategory = backgroundScroll - 0;
            // Only the shown category's image stays locked; the others are released before
            // syncResources. Anchor 3 centres the image.
            lockResource(GameScreen.idList[shownCategory]);
            for (int i = 0; i < GameScreen.idList.length; ++i) {
                if (i != shownCategory) {
                    unlockResource(GameScreen.idList[i]);
                }
            }
            syncResources();
            graphics.drawImage((Image)GameScreen.assets[GameScreen.idList[shownCategory]], 88, 87, 3);
            final String caption = getString(GameScreen.codeList[shownCategory]);
            resetTextMetrics();
            drawTextAligned(caption, 88, 184, 2, 1, true);
        }
        else {
            if (backgroundScroll == 3 || backgroundScroll == 4) {
                final boolean firstItemCategory = backgroundScroll == 3;
                linkScreenSprite.drawFrame(graphics, 9, 88, 0, 0, 0, 0);
                final int titleId = firstItemCategory ? 12451865 : 12451870;
                setSmallTextMetrics();
                drawTextAligned(getString(titleId), 88, 43, 19, 1, false);
                // iconIndex indexes indexList: 0–3 for category 3 and 4–7 for category 4. It advances
                // past disabled items too, so each icon stays tied to its item index.
                int iconIndex = firstItemCategory ? 0 : 4;
                int iconY = 83;
                int textY = 90;
                for (int j = 0; j < 4; ++j) {
                    if (!isSlotDisabled(backgroundScroll, j)) {
                        iconSpriteSheet.drawModule(graphics, GameScreen.indexList[iconIndex], 29, iconY, 0);
                        final String itemText = getString((firstItemCategory ? 12451866 : 12451871) + j);
                        resetTextMetrics();
                        drawTextAligned(itemText, 52, textY + 1, 2, 0, true);
                        iconY += 25;
                        textY += 25;
                    }
                    ++iconIndex;
                }
            }
            else {
                final boolean isSports = backgroundScroll == 5;
                linkScreenSprite.drawFrame(graphics, isSports ? 8 : 0, 88, 0, 0, 0, 0);
                String message;
                if (isSports) {
                    message = getString(12451861);
                }
                else {
                    message = getString(12451859);
                    setSmallTextMetrics();
                    drawTextAligned(getString(12451860), 88, 54, 19, 1, true);
                }
                setSmallTextMetrics();
                drawTextAligned(message, 88, 90, 19, 1, false);
            }
        }
        linkScreenSprite.drawFrame(graphics, 7, 8, 196, 0, 0, 0);
        restorePreviousGraphics();
    }

    /**
     * Thirteen entries in category order: categories 0–2 at 0–2, category 3 at 3–6, category 4 at
     * 7–10, category 5 at 11 and category 6 at 12. getCachedUrl depends on this layout.
     */
    private static void buildUrlTable() {
        hostNames = new String[13];
        int tableIndex = 0;
        for (int i = 0; i < 7; ++i) {
            if (i == 3 || i == 4) {
                for (int j = 0; j < 4; ++j) {
                    hostNames[tableIndex] = readUrlProperty(i, j);
                    ++tableIndex;
                }
            }
            else {
                hostNames[tableIndex] = readUrlProperty(i, 0);
                ++tableIndex;
            }
        }
    }

    /**
     * Maps a category and item to an index in the table built by buildUrlTable. Categories 3 and 4
     * each take four entries, so each later category shifts by three for every four-item category
     * before it. Example: category 4, item 2 gives 4 + 3 + 2 = 9; category 6 gives 6 + 3 + 3 = 12.
     */
    private static String getCachedUrl(int category, final int item) {
        int tableIndex = category;
        if (category > 3) {
            tableIndex += 3;
        }
        if (category > 4) {
            tableIndex += 3;
        }
        if (category == 3 || category == 4) {
            tableIndex += item;
        }
        category = tableIndex;
        return hostNames[category];
    }

    // Reads a link from the application properties; an empty value or "no" means none.
    private static String readUrlProperty(final int category, final int item) {
        String propertyName = null;
        if (category <= 2) {
            propertyName = new StringBuffer().append("URL-").append(GameScreen.nameList[category]).toString();
        }
        else if (category == 3) {
            propertyName = "URL-WH";
            // Only items 0–2 get a suffix; item 3 reads the bare "URL-WH" key.
            if (item < 3) {
                propertyName = new StringBuffer().append(propertyName).append('-').append(codeNames[item]).toString();
            }
        }
        else if (category == 4) {
            propertyName = "URL-BS";
            if (item < 3) {
                propertyName = new StringBuffer().append(propertyName).append('-').append(nameListB[item]).toString();
            }
        }
        else {
            propertyName = new StringBuffer().append("URL-").append(GameScreen.categoryNames[category - 5]).toString();
        }
        final String appProperty = GloftBB07.instance.getAppProperty(propertyName);
        String url;
        // A missing property also comes back as null, the same as an empty value or "no". The "no"
        // test ignores case.
        if (appProperty != null && (appProperty.length() == 0 || appProperty.toLowerCase().equals("no"))) {
            url = null;
        }
        else {
            url = appProperty;
        }
        return url;
    }

    private static String getUrl(final int category, final int item) {
        String url = null;
        if (hostNames == null) {
            url = readUrlProperty(category, item);
        }
        else {
            url = getCachedUrl(category, item);
        }
        return url;
    }

    /**
     * For categories 3, 4 and 5 a missing link disables the slot. For 0–2 and 6 only a "del" value
     * does, so a missing link still counts as available. The "del" test ignores case.
     */
    private static boolean isSlotDisabled(final int category, final int item) {
        final String url = getUrl(category, item);
        boolean disabled;
        if (category > 2 && category != 6) {
            boolean blocked = false;
            if (url == null) {
                blocked = true;
            }
            else if (url.toLowerCase().equals("del")) {
                blocked = true;
            }
            disabled = blocked;
        }
        else {
            boolean blocked = false;
            if (url != null && url.toLowerCase().equals("del")) {
                blocked = true;
            }
            disabled = blocked;
        }
        return disabled;
    }

    private static void loadStringTable(final int menuRow, final int labelId, final int firstOptionId, final int lastOptionId) {
        menuLabels[menuRow] = getString(labelId);
        menuOptions[menuRow] = new String[lastOptionId - firstOptionId + 1];
        int optionIndex = 0;
        // The range firstOptionId to lastOptionId is inclusive, so row menuRow holds lastOptionId - firstOptionId + 1 options.
        for (int i = firstOptionId; i <= lastOptionId; ++i) {
            menuOptions[menuRow][optionIndex] = getString(i);
            if (labelId == 12124168) {
                menuOptions[menuRow][optionIndex] = new StringBuffer().append(menuOptions[menuRow][optionIndex]).append(" ").append((i == 12124170) ? getString(12189703) : getString(12124161)).toString();
            }
            ++optionIndex;
        }
    }

    /**
     * The nextKeys mask moves forward and is checked first, so holding both keys moves forward. Both
     * directions wrap, and lastRow keeps the previous row.
     */
    private static void moveCursor(final int previousKeys, final int nextKeys) {
        if ((keyState & nextKeys) != 0x0) {
            lastRow = cursor[0];
            cursor[0]++;
            if (cursor[0] >= menuLabels.length) {
                cursor[0] = 0;
            }
        }
        else if ((keyState & previousKeys) != 0x0) {
            lastRow = cursor[0];
            cursor[0]--;
            if (cursor[0] < 0) {
                cursor[0] = menuLabels.length - 1;
            }
        }
    }

   /**
    * Left/right steps the option of the row under the cursor, wrapping at both ends. Setting
    * lastRow to -1 makes the next popup paint redraw the current row.
    */
   private static void handleInput() {
      if ((keyState & 524320) != 0) {
         lastRow = -1;
         // Stepping below 0 wraps to the last option.
         if (--selectedOptions[cursor[0]] < 0) {
            selectedOptions[cursor[0]] = (byte)(menuOptions[cursor[0]].length - 1);
         }
      } else if ((keyState & 1048704) != 0) {
         lastRow = -1;
         // Stepping past the last option wraps to 0.
         if (++selectedOptions[cursor[0]] >= menuOptions[cursor[0]].length) {
            selectedOptions[cursor[0]] = 0;
         }
      } else if ((keyState & 1300) != 0 && gameState == 60) {
         lastRow = -1;
      }

      // the second option follows the first one while the first row is edited
      if (lastRow == -1 && cursor[0] == 0 && gameState != 60) {
         // Option 0 or 1 in the first row sets the second row to 1; any higher option sets it to
         // 0. This only applies when the first row has exactly four options.
         byte linked = (byte)(selectedOptions[0] <= 1 ? 1 : 0);
         if (selectedOptions[1] != linked && menuOptions[0].length == 4) {
            selectedOptions[1] = linked;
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
   private static void drawMenuPopup(int x, int y, int w, int rowH, boolean paintAll, String text) {
      int total = menuLabels.length * rowH + 16;
      // partial is 0 only when the row painted last time is still the cursor row and is valid. In
      // that case only the arrowed option is drawn again.
      int partial = lastRow == cursor[0] && lastRow != -1 ? 0 : 1;
      int top = y - (total >> 1);
      int colax;
      // X offset of the option column, which depends on the state that opened the popup.
      switch(subState) {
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
            if (!needsRedraw || lastRow == i || cursor[0] == i) {
               if (paintAll) {
                  optionRow = optionRow + menuOptions[i][selectedOptions[i]];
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

         setTextMetrics(-2, 3, rowH);
         int boxTop = top;
         if (text != null) {
            top += rowH + 3;
         }

         top += 4;
         if (needsRedraw && partial != 0) {
            // Clips to the one row being refreshed: the previous cursor row, or the cursor row
            // when lastRow is -1.
            int rowY = top + (lastRow == -1 ? cursor[0] : lastRow) * rowH + 1;
            graphics.setClip(0, rowY, 176, rowH + 2);
            drawBufferRegion(graphics, x, rowY, w, rowH + 2, 0, 0);
         } else {
            switchScreen(16);
            graphics.setClip(0, boxTop, 176, total);
            if (gameState == 26) {
               drawSpriteSlot(graphics, x, boxTop, w, total, 0, bannerSprite, 1);
            } else {
               drawLabeledSlot(graphics, x, boxTop, w, total, 0, text, 1, !needsRedraw);
            }

            restorePreviousGraphics();
            if (gameState == 26) {
               drawBufferRegion(graphics, 0, 0, 176, 204, 0, 0);
            } else {
               drawBufferRegion(graphics, x, boxTop, w, total, 0, 0);
            }
         }

         graphics.setClip(0, 0, 176, 204);
         drawBar(graphics, x + 5, top + cursor[0] * rowH + 4 - 1, w - 10);
         if (paintAll) {
            drawText(lblRow, x + 7, top + 4, 2, 0, graphics);
            drawText(optionRow, x + 7 + colw, top + 4, 2, 0, graphics);
         } else {
            drawTextAligned(lblRow, 88, top + 4, 2, 1, false);
         }

         // Records the painted row so the next call can skip the repaint.
         lastRow = cursor[0];
         needsRedraw = true;
      }

      if (paintAll) {
         drawArrowedText(menuOptions[cursor[0]][selectedOptions[cursor[0]]], x + 7 + colw, top + 1 + 4 + cursor[0] * rowH, 4, -1, true, true, false, true);
      }

   }

   private static void updateMatchSettings() {
      if (!needsRedraw) {
         paintScreen(65537);
      }

      // Draws first and then reads keys, so a change shows on the following frame.
      drawMenuPopup(15, 102, 145, 12, true, null);
      handleInput();
      if ((keyState & 4259904) != 0) {
         playEffect(7, false);
         skillLevel = selectedOptions[0];
         difficultyLevel = selectedOptions[1];
         // Only the first character of the option text is parsed as the turn count. A non-digit
         // there throws NumberFormatException.
         inningsPerGame = Integer.parseInt(menuOptions[2][selectedOptions[2]].substring(0, 1));
         timeOfDay = selectedOptions[4];
         bonusA = selectedOptions[3];
         // avaB takes the other side: 0 when avaA is 1, otherwise 1.
         bonusB = bonusA == 1 ? 0 : 1;
         // Options above 3 are passed as -1.
         applyTheme(selectedOptions[4] <= 3 ? selectedOptions[4] : -1);
         subState = 10;
      } else if ((keyState & 32768) != 0) {
         playEffect(8, false);
         releaseResources();
         setStates(2, 1);
      }

   }

   private static void updateTeamSelect() {
      if (!needsRedraw) {
         // Screen 10 is used for one slot and screen 11 for two. The static layout is rebuilt only
         // when the screen mode changes.
         int screen = selectedOptions.length == 1 ? 10 : 11;
         if (screenMode != screen) {
            switchScreen(screen);
            paintScreen(65537);

            for(int i = 0; i < selectedOptions.length; ++i) {
               setTextMetrics(-2, 3, 11);
               int lx = 44;
               if (i > 0) {
                  lx += 88;
                  // The centre label is drawn only when a second slot exists.
                  drawText(getString(12189704), 88, 49, 2, 1, graphics);
               }

               drawText(menuLabels[i], lx, 49, 2, 1, graphics);
            }

            int byH = 172;
            if (selectedOptions.length == 1) {
               byH = 110;
            }

            drawSlot(graphics, 2, 119, byH, 71, 20, true);
            int px = 2;

            for(int i = 0; i < selectedOptions.length; ++i) {
               drawSlot(graphics, px, 58, 84, 59, 20, true);
               px += 88;
            }

            restorePreviousGraphics();
         }

         graphics.drawImage(backgroundImage, 0, 0, 20);

         for(int i = 0; i < selectedOptions.length; ++i) {
            int px = 10;
            if (i > 0) {
               px = 111;
            }

            // The left slot shows the number before its bar, and the right slot mirrors this with
            // the bar first.
            paintValueBars(px, 127, i, i == 0);
         }

         setTextMetrics(-2, 3, 11);
         drawTextAligned(getString(12124183) + "|" + getString(12517403) + "|" + getString(12124186) + "|" + getString(12517404) + "|" + getString(12189697) + "|", 88, 128, 2, 1, false);
         needsRedraw = true;
      }

      int px = 2;

      for(int i = 0; i < selectedOptions.length; ++i) {
         drawBorderBox(graphics, px + 1, 62, 82, 48);
         graphics.setClip(0, 0, 176, 204);
         teamEmblem.palette = i;
         teamEmblem.drawFrame(graphics, 1, px + 22, 65, 0, 0, 0);
         drawText(menuOptions[0][selectedOptions[i]], 44 + i * 88, 99, 2, 1, graphics);
         px += 88;
      }

      drawArrowedText(menuOptions[0][selectedOptions[cursor[0]]], 44 + cursor[0] * 88, 100, 4, 10486273, false, true, true, false);
      boolean next = (keyState & 3146368) != 0;
      boolean prev = (keyState & 786472) != 0;
      if (!next && !prev) {
         if ((keyState & 4259904) != 0) {
            playEffect(7, false);
            storeTeamChoice();
            if (subState == 21) {
               setScreenMode(0);
               actionIndex = cursorPos[0];
               if (tier == 4) {
                  blinkCounter = -2;
                  subState = 75;
               } else {
                  subState = 22;
               }
            } else if (cursor[0] != 0) {
               tier = 1;
               subState = 76;
               needsRedraw = false;
            } else {
               cursor[0] = 1;
            }
         } else if ((keyState & 32768) != 0) {
            playEffect(8, false);
            // Back from slot 0 saves and leaves; back from slot 1 returns to slot 0.
            if (cursor[0] == 0) {
               storeTeamChoice();
               subState = (byte)(subState == 21 ? 18 : 8);
               setScreenMode(0);
               needsRedraw = false;
            } else {
               cursor[0] = 0;
            }
         }
      } else {
         if (next) {
            if (++selectedOptions[cursor[0]] >= menuOptions[0].length) {
               selectedOptions[cursor[0]] = 0;
            }
         } else if (--selectedOptions[cursor[0]] < 0) {
            selectedOptions[cursor[0]] = (byte)(menuOptions[0].length - 1);
         }

         byte previous = uniformIds[cursor[0]];
         // The chosen entry maps through byteI, and the avaA side is raised by one. This matches
         // what initTeamSelect sets up.
         uniformIds[cursor[0]] = teamUniformIds[selectedOptions[cursor[0]]];
         if (bonusA == cursor[0]) {
            ++uniformIds[cursor[0]];
         }

         // The sprite frame is reset only if the value actually changed and the old value was not
         // the other slot's value.
         if (previous != uniformIds[cursor[0]] && previous != uniformIds[cursor[0] == 0 ? 1 : 0]) {
            sprites[14].dropCache(cursor[0], 0, -1, true);
         }

         loadPalette();
         needsRedraw = false;
      }

   }

   private static void storeTeamChoice() {
      // A new first choice invalidates selectionCache.
      if (cursorPos[0] != selectedOptions[0]) {
         userRotation = null;
         cursorPos[0] = selectedOptions[0];
      }

      // State 21 keeps the stored second choice untouched.
      if (subState != 21) {
         cursorPos[1] = selectedOptions[1];
      }

   }

   private static void paintPreviewSelect() {
      if (!needsRedraw) {
         switchScreen(selectedOptions.length == 1 ? 10 : 11);
         paintScreen(65537);
         drawText(getString(12189704), 88, 49, 2, 1, graphics);
         int offset = 0;

         for(int side = 0; side < 2; ++side) {
            int ty = 59;

            // 7 x 6 tiles of 12 px fill the 84 x 72 frame drawn around each side.
            for(int row = 0; row < 6; ++row) {
               int tx = 2 + offset;

               for(int col = 0; col < 7; ++col) {
                  drawTileAt(43 + col, 14 + row, graphics, tx, ty);
                  tx += 12;
               }

               ty += 12;
            }

            graphics.setClip(2 + offset, 58, 84, 72);
            drawText(menuOptions[0][selectedOptions[side]], offset + 44, 119, 2, 1, graphics);
            graphics.setColor(13158600);
            graphics.setClip(0, 0, 176, 204);
            graphics.drawRect(2 + offset, 58, 84, 72);
            offset += 88;
         }

         restorePreviousGraphics();
         needsRedraw = true;
      }

      graphics.drawImage(backgroundImage, 0, 0, 20);
      int offset = 0;

      for(int i = 0; i < 2; ++i) {
         drawText(menuLabels[i], 44 + i * 88, 49, 2, 1, graphics);
         drawText(getString((uniformIds[i] & 1) == 0 ? 12124167 : 12124166), 44 + i * 88, 137, 2, 1, graphics);
      }

      for(int i = 0; i < 2; ++i) {
         graphics.setClip(2 + offset, 58, 84, 72);
         sprites[14].palette = i;
         updateAndDrawSprite(layoutRects[i], graphics);
         offset += 88;
      }

      drawArrowedText(getString(12124180), 88, 158, 4, -1, true, true, true, false);
      drawText(getString(12124180), 88, 157, 2, 1, graphics);
      boolean changed = false;
      // the lowest bit of each entry picks its variant; both entries are switched together
      if ((keyState & 524320) != 0) {
         changed = true;
         int parity = uniformIds[0] & 1;
         if (parity == (uniformIds[1] & 1)) {
            if (parity == 0) {
               ++uniformIds[1];
            } else {
               --uniformIds[0];
               --uniformIds[1];
            }
         } else if (parity == 0) {
            ++uniformIds[0];
            --uniformIds[1];
         } else {
            ++uniformIds[1];
         }
      } else if ((keyState & 1048704) != 0) {
         changed = true;
         int parity = uniformIds[0] & 1;
         if (parity == (uniformIds[1] & 1)) {
            if (parity == 0) {
               ++uniformIds[0];
               ++uniformIds[1];
            } else {
               --uniformIds[1];
            }
         } else if (parity == 0) {
            --uniformIds[1];
         } else {
            --uniformIds[0];
            ++uniformIds[1];
         }
      } else if ((keyState & 4259904) != 0) {
         playEffect(7, false);
         tier = 1;
         blinkCounter = 0;
         cursor[0] = 0;
         needsRedraw = false;
         setScreenMode(0);
         subState = 72;
      } else if ((keyState & 32768) != 0) {
         needsRedraw = false;
         subState = 11;
      }

      if (changed) {
         sprites[14].dropCache(0, 0, -1, true);
         sprites[14].dropCache(1, 0, -1, true);
         loadPalette();
      }

   }

   /**
    * Draws one bar per stat of the slot's entry; there are 5 for every entry. The fill is value /
    * 5 * 2, so 50 fills 20 px of the 41 px bar.
    */
   private static void paintValueBars(int x, int y, int slot, boolean valueFirst) {
      for(int i = 0; i < teamRatings[cursor[0]].length; ++i) {
         if (valueFirst) {
            drawText("" + teamRatings[selectedOptions[slot]][i], x, y, 2, 0, graphics);
            drawValueBar(x + 12, y, 41, 8, teamRatings[selectedOptions[slot]][i] / 5 << 1);
         } else {
            drawValueBar(x, y, 41, 8, teamRatings[selectedOptions[slot]][i] / 5 << 1);
            drawText("" + teamRatings[selectedOptions[slot]][i], x + 41 + 2, y, 2, 0, graphics);
         }

         y += 11;
      }

   }

   private static void drawValueBar(int x, int y, int w, int h, int fill) {
      graphics.setClip(0, 0, 176, 204);
      graphics.setColor(16777215);
      graphics.drawRect(x, y, w, h);
      // Shrinking h keeps the background and fill inside the 1 px border.
      --h;
      graphics.setColor(11053224);
      graphics.fillRect(x + 1, y + 1, w - 1, h);
      fillSplitRect(x, y, fill, h);
   }

   private static void drawStripedTable(int x, int y, int w, int rowH, int rows) {
      setTextMetrics(-2, 3, rowH);
      graphics.setClip(0, 0, 176, 204);
      graphics.setColor(16777215);
      graphics.drawRect(x, y, w, rows * rowH + 1);

      for(int i = 0; i < rows; ++i) {
         // Even rows use the first colour and odd rows the second, giving alternating stripes.
         int color = (i & 1) == 0 ? 6312000 : 10362624;
         graphics.setColor(color);
         graphics.fillRect(x + 1, y + 1 + rowH * i, w - 1, rowH);
      }

   }

   private static void drawArrowedText(String text, int x, int y, int padding, int color, boolean framed, boolean always, boolean centered, boolean highlight) {
      int width = measureText(text);
      // arrows swing back and forth with the step counter
      int bounce = (blinkCounter & 7) >> 1;
      // bounce runs 0,0,1,1,2,2,3,3 over steps 0-7, then 4,4,3,3,2,2,1,1 over steps 8-15, so one
      // swing lasts 16 calls.
      if ((blinkCounter >> 3 & 1) != 0) {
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
         drawPanel(graphics, left - 6 - 6, y, 13, 9, highlight, color);
         drawPanel(graphics, left + width + (half << 1) - 1, y, 12, 9, highlight, color);
      }

      graphics.setClip(0, 0, 176, 204);
      int arrowX = left - (bounce - 1);
      sprites[7].drawModule(graphics, 10, arrowX - 6 - 1, y, 1);
      sprites[7].drawModule(graphics, 10, arrowX + (width + (half << 1) + (bounce << 1) - 1), y, 0);
      // Every call advances the shared animation step, so each extra call per frame speeds up the
      // swing.
      ++blinkCounter;
   }

   /**
    * Paints the static frame only when a full repaint is pending; otherwise this method does
    * nothing.
    */
   private static void paintScreen(int softKeys) {
      if (!needsRedraw) {
         drawTitleScreen();
         drawTitleBar();
         graphics.setClip(0, 0, 176, 204);
         if (bannerSprite != null) {
            int frame;
            switch(tier) {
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
               bannerSprite.drawFrame(graphics, frame, 112, 8, 0, 0, 0);
            }
         }

         if (statusText != null) {
            drawText(statusText, 113, 33, 2, 1, graphics);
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
      lockResource(191);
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
         lockResource(191);
         right = getString(12189739);
      }

      if (clearBar) {
         graphics.setClip(0, 0, 176, 204);
         graphics.setColor(6312000);
         graphics.fillRect(0, 193, 176, 11);
         graphics.setColor(66577);
         graphics.fillRect(0, 191, 176, 2);
         graphics.setColor(16777215);
         graphics.drawLine(0, 190, 176, 190);
      }

      drawText(left, 2, 194, 2, 0, graphics);
      drawText(right, 174, 194, 2, 2, graphics);
      if (right != "") {
         allowInput = false;
      }

   }

   private static void initTeamSelect() {
      lockResource(88);
      lockResource(119);
      syncResources();
      int pos = 0;
      // Resource 119 holds 30 entries of 5 bytes, read in order, so it needs at least 150 bytes.
      teamRatings = new byte[30][5];
      byte[] src = (byte[])assets[119];
      statusText = getString(12124179);
      // State 20 selects a single slot; any other state selects two.
      selectedOptions = new byte[subState == 20 ? 1 : 2];
      menuLabels = new String[]{"^" + getString(12124164), "^" + getString(12124165)};
      menuOptions = new String[1][30];

      for(byte i = 0; i < 30; ++i) {
         menuOptions[0][i] = getString(5767168 + i);

         for(int optIdx = 0; optIdx < 5; ++optIdx) {
            teamRatings[i][optIdx] = src[pos++];
         }
      }

      // -1 in cursorPos means no stored choice, and the defaults 18 and 25 are used.
      selectedOptions[0] = cursorPos[0] == -1 ? 18 : cursorPos[0];
      teamEmblem = loadAnimation(31, 0, false);
      uniformIds[0] = teamUniformIds[selectedOptions[0]];
      if (tier <= 1) {
         selectedOptions[1] = cursorPos[1] == -1 ? 25 : cursorPos[1];
         uniformIds[1] = teamUniformIds[selectedOptions[1]];
         // The avaA side gets byteI's value plus one, as updateTeamSelect does.
         ++uniformIds[bonusA == 0 ? 0 : 1];
      }

      layoutRects = new int[2][];
      layoutRects[0] = buildEntry(39, 14, true);
      layoutRects[1] = buildEntry(39, 14, false);
      setSpritePosition(layoutRects[0], 44, 115);
      setSpritePosition(layoutRects[1], 132, 115);
      queueAnimation(layoutRects[0], 0, true);
      queueAnimation(layoutRects[1], 1, true);
      frameCount2 = 0;
      cursor[0] = 0;
      needsRedraw = false;
      loadPalette();
      subState = 11;
      paintScreen(0);
   }

   private static void initMatchSettings() {
      menuLabels = new String[5];
      menuOptions = new String[5][];
      selectedOptions = new byte[5];
      statusText = getString(12124162);
      loadStringTable(0, 12451885, 12451886, 12451889);
      selectedOptions[0] = (byte)skillLevel;
      loadStringTable(1, 12451882, 12451883, 12451884);
      selectedOptions[1] = (byte)difficultyLevel;
      loadStringTable(2, 12124168, 12124169, 12124172);
      // Maps inningsPerGame 1, 3 and 6 to options 1, 2 and 3. Any other value leaves row 2 at option 0.
      selectInningsOption(2);
      loadStringTable(3, 12124163, 12124164, 12124165);
      selectedOptions[3] = (byte)bonusA;
      loadStringTable(4, 12124173, 12124174, 12124178);
      selectedOptions[4] = (byte)timeOfDay;
      needsRedraw = false;
      cursor[0] = 0;
      subState = 9;
   }

   private static void releaseResources() {
      menuLabels = null;
      menuOptions = (String[][])null;
      selectedOptions = null;
      statusText = null;
      cheatRows = (byte[][])null;
      if (layoutRects != null) {
         removeSprite(layoutRects[0]);
         removeSprite(layoutRects[1]);
         layoutRects = (int[][])null;
      }

      teamRatings = (byte[][])null;
      unlockResource(119);
      arrowSprite = null;
      unlockResource(88);
      unlockResource(185);
      // Called after the frees, as in initTeamSelect.
      syncResources();
   }

   private static void selectInningsOption(int row) {
      if (inningsPerGame == 1) {
         selectedOptions[row] = 1;
      } else if (inningsPerGame == 3) {
         selectedOptions[row] = 2;
      } else if (inningsPerGame == 6) {
         selectedOptions[row] = 3;
      }

   }

    private static void enterMatchMenu() {
        loadData();
        if (userLineup == null) {
            // New rosters are built only when neither bench list exists yet.
            loadMatchTeams(benchHitters == null && reliefPitchers == null);
            initSymbols();
        } else {
            // Only team 0's nine-spot order is restored.
            System.arraycopy(userLineup, 0, lineups[0], 0, 9);
        }
        statusText = getString(12124185);
        menuLabels = new String[]{statusText, getString(12124182), getString(12189698)};
        paused = false;
        cursor[0] = 0;
        subState = 73;
    }

    private static void updateMatchMenu() {
        if (!paused) {
            paintScreen(131073);
            drawSlot(graphics, 13, 62, 150, 71, 0, true);
            drawText(getString(12124184), 88, 71, 2, 1, graphics);
            drawText(getString(12189704), 88, 99, 2, 1, graphics);
            drawBatterName(bonusB, 41, 93, 1);
            drawPlayerStats(bonusB * 9 + currentPitchers[bonusB], 41, 104, true, false);
            drawBatterName(bonusA, 132, 93, 1);
            drawPlayerStats(bonusA * 9 + currentPitchers[bonusA], 132, 104, true, false);
            // Later drawing is limited to the 40-pixel strip at the bottom that holds the menu.
            graphics.setClip(0, 143, 176, 40);
        }
        drawMenuPopup(13, 163, 150, 12, false, null);
        moveCursor(786472, 3146368);
        if ((keyState & 0x8000) != 0) {
            paused = false;
            // menuDrawn is cleared so the panel is redrawn when this menu is entered again.
            subState = 76;
            return;
        }
        if ((keyState & 0x410040) != 0) {
            byte fromState;
            int toState;
            switch (cursor[0]) {
                case 0:
                    beginPlay();
                    blinkCounter = 0;
                    subState = 13;
                    return;
                case 1:
                    fromState = topState;
                    toState = 67;
                    break;
                case 2:
                    // Rosters are reset before the bench size is read from benchPitchers[0].
                    resetSelection();
                    statusText = getString(12189698);
                    listBounds[1] = (short) (byte) reliefPitchers[0].length;
                    fromState = topState;
                    toState = 74;
                    break;
                default:
                    return;
            }
            setStates(fromState, toState);
        }
    }

    // Simulates one half inning; returns true once the game is decided.
    private static boolean simulateHalfInning() {
        int battingOffset = anchorY * 20;
        int pitcherBase = activeTeam * 9;
        int pitcherSlot = pitcherBase + currentPitchers[activeTeam];
        if (simPitcherFatigue[activeTeam] == 0) {
            simPitcherFatigue[activeTeam] = playerStats[pitcherSlot][4];
        }
        short runsAtEntry = playerStats[pitcherSlot][21];
        int inningSlot = currentHistoryIndex();
        halfInningRuns[inningSlot] = (byte) scores[anchorY];
        boolean walkOff = false;
        while (outCount != 3) {
            int bonus = fatigueBonus(activeTeam);
            int batter = battingOffset + lineups[anchorY][battingSlots[anchorY]];
            // The bonus is a percentage of the batter's rate. With rate 300 and bonus 100 the
            // threshold is 600. A roll below it is a hit, so a higher pitcher fatigue helps the
            // batter.
            int hitThreshold = indexTable[batter] + bonus * indexTable[batter] / 100;
            int walkChance = (unitStats[batter][4] << 10) / (unitStats[batter][2] + unitStats[batter][4]);
            int strikeoutChance = (unitStats[batter][3] << 10) / unitStats[batter][2];
            int doubleChance = (unitStats[batter][8] << 10) / unitStats[batter][6];
            int tripleChance = (unitStats[batter][9] << 10) / unitStats[batter][6];
            int homeRunChance = (unitStats[batter][0] << 10) / unitStats[batter][6];
            int roll = Math.abs(random.nextInt() & 0x3ff);
            // steal attempt from first to second
            if (simRunners[0] != -1 && simRunners[1] == -1
                    && roll < unitStats[simRunners[0]][13] * unitStats[simRunners[0]][13] >> 3) {
                unitStats[simRunners[0]][28]++;
                simRunners[1] = simRunners[0];
                simRunners[0] = -1;
            }
            if (roll < walkChance) {
                playerStats[pitcherSlot][22]++;
                unitStats[batter][26]++;
                // The runner on third must score before the force moves below, otherwise bases[2]
                // would be overwritten.
                if (simRunners[0] != -1 && simRunners[1] != -1 && simRunners[2] != -1) {
                    scoreRunner(2, batter, pitcherSlot, anchorY);
                }
                if (simRunners[0] != -1) {
                    if (simRunners[1] != -1) {
                        simRunners[2] = simRunners[1];
                    }
                    simRunners[1] = simRunners[0];
                }
                simRunners[0] = batter;
            } else {
                unitStats[batter][19]++;
                int hitRoll;
                if ((hitRoll = Math.abs(random.nextInt() & 0x3ff)) >= hitThreshold) {
                    // With fewer than two outs and a runner on third, there is a 25-in-128 chance
                    // that the runner scores on the out. In that case the batter is not charged
                    // with a strikeout.
                    if (outCount < 2 && simRunners[2] != -1 && Math.abs(random.nextInt() & 0x7f) < 25) {
                        scoreRunner(2, batter, pitcherSlot, anchorY);
                    } else {
                        int strikeRoll;
                        if ((strikeRoll = Math.abs(random.nextInt() & 0x3ff)) < strikeoutChance) {
                            playerStats[pitcherSlot][23]++;
                            unitStats[batter][27]++;
                        }
                    }
                    outCount++;
                } else {
                    int outcomeRoll;
                    if ((outcomeRoll = Math.abs(random.nextInt() & 0x3ff)) < doubleChance) {
                        unitStats[batter][22]++;
                        if (simRunners[2] != -1) {
                            scoreRunner(2, batter, pitcherSlot, anchorY);
                        }
                        if (simRunners[1] != -1) {
                            scoreRunner(1, batter, pitcherSlot, anchorY);
                        }
                        if (simRunners[0] != -1) {
                            // On a double, a runner from first needs speed 17 to score; slower
                            // runners stop at third.
                            if (unitStats[simRunners[0]][13] >= 17) {
                                scoreRunner(0, batter, pitcherSlot, anchorY);
                            } else {
                                simRunners[2] = simRunners[0];
                                simRunners[0] = -1;
                            }
                        }
                        simRunners[1] = batter;
                    } else if (outcomeRoll < doubleChance + homeRunChance) {
                        // The batter is not on a base, so his own run is counted here rather than
                        // through scoreRunner. The other runners then score through
                        // scoreAllRunners.
                        unitStats[batter][24]++;
                        unitStats[batter][25]++;
                        unitStats[batter][20]++;
                        if (scores[anchorY] < 99) {
                            boolean wasLeading = scores[anchorY] > scores[activeTeam];
                            scores[anchorY]++;
                            if (!wasLeading) {
                                resolveSlotPair(activeTeam, anchorY);
                            }
                        }
                        playerStats[pitcherSlot][21]++;
                        scoreAllRunners(batter, pitcherSlot, anchorY);
                    } else if (outcomeRoll < doubleChance + homeRunChance + tripleChance) {
                        unitStats[batter][23]++;
                        scoreAllRunners(batter, pitcherSlot, anchorY);
                        simRunners[2] = batter;
                    } else {
                        unitStats[batter][21]++;
                        if (simRunners[2] != -1) {
                            scoreRunner(2, batter, pitcherSlot, anchorY);
                        }
                        if (simRunners[1] != -1) {
                            // On a single, runners need speed 15 to take the extra base. First is
                            // not cleared, because the batter takes it below.
                            if (unitStats[simRunners[1]][13] >= 15) {
                                scoreRunner(1, batter, pitcherSlot, anchorY);
                            } else {
                                simRunners[2] = simRunners[1];
                                simRunners[1] = -1;
                            }
                        }
                        if (simRunners[0] != -1) {
                            int target;
                            if (unitStats[simRunners[0]][13] >= 15) {
                                target = 2;
                            } else {
                                target = 1;
                            }
                            simRunners[target] = simRunners[0];
                        }
                        simRunners[0] = batter;
                    }
                }
            }
            // The lineup index wraps within 0..8.
            if (++battingSlots[anchorY] > 8) {
                battingSlots[anchorY] = 0;
            }
            int runsAllowed = playerStats[pitcherSlot][21] - runsAtEntry;
            // Each batter costs 1..6 stamina. The clamp keeps column 25 at 0 or above.
            playerStats[pitcherSlot][25] -= 1 + Math.abs(random.nextInt() % 6);
            if (playerStats[pitcherSlot][25] < 0) {
                playerStats[pitcherSlot][25] = 0;
            }
            // Column 6 of 40 gives a limit of 100. Below this, the fatigue starts to grow.
            int staminaLimit = playerStats[pitcherSlot][6] * 5 >> 1;
            if (playerStats[pitcherSlot][25] < staminaLimit) {
                int fatigue;
                if (playerStats[pitcherSlot][25] < 0) {
                    fatigue = playerStats[pitcherSlot][4] << 1;
                } else {
                    // The fatigue climbs from column 4 at the limit to about twice column 4 at
                    // zero stamina, in 1/128 steps. For example, with column 4 = 45, limit 100 and
                    // stamina 50: 5760 / 100 = 57, then 57 * 50 >> 7 = 22, giving fatigue 67. The
                    // division is only reached when stamina is below the limit, so a limit of 0
                    // never gets here.
                    fatigue = playerStats[pitcherSlot][4]
                            + ((playerStats[pitcherSlot][4] << 7) / staminaLimit
                                    * (staminaLimit - playerStats[pitcherSlot][25]) >> 7);
                }
                simPitcherFatigue[activeTeam] = fatigue;
            }
            // relieve a tired or battered pitcher
            if (playerStats[pitcherSlot][25] <= staminaLimit / 5
                    || runsAllowed > 1 + Math.abs(random.nextInt() % 3)
                            && playerStats[pitcherSlot][25] <= staminaLimit * 3 / 5
                    || runsAllowed > 4) {
                if (reliefPitchers != null && reliefPitchers[activeTeam] != null) {
                    resolveSlotPair(activeTeam, anchorY);
                    int bestIndex = -1;
                    byte best = -1;
                    // The highest bench value is taken, not the first. Bench entries are rows in
                    // the team's block of 20 batter rows, and the pitcher slot is that row minus
                    // 11.
                    for (int i = 0; i < reliefPitchers[activeTeam].length; i++) {
                        if (reliefPitchers[activeTeam][i] > best) {
                            bestIndex = i;
                            best = reliefPitchers[activeTeam][i];
                        }
                    }
                    currentPitchers[activeTeam] = (byte) (best - 11);
                    unitStats[activeTeam * 20 + best][18]++;
                    reliefPitchers[activeTeam] = removeEntry(reliefPitchers, activeTeam, bestIndex);
                    pitcherSlot = pitcherBase + currentPitchers[activeTeam];
                    simPitcherFatigue[activeTeam] = playerStats[pitcherSlot][4];
                }
                runsAtEntry = 0;
            }
            // In an even half-inning at or past the regulation count, the game ends as soon as the
            // batting side leads, without playing out the three outs.
            if (currentHalf >= inningsPerGame << 1 && (currentHalf & 1) == 0
                    && scores[anchorY] > scores[activeTeam]) {
                walkOff = true;
                break;
            }
        }
        outCount = 0;
        clearBases();
        // This slot held the batting side's total at entry and now holds the runs of this half.
        // For example, 3 at entry and 5 now gives 2.
        halfInningRuns[inningSlot] = (byte) (scores[anchorY] - halfInningRuns[inningSlot]);
        // This credits whoever is pitching at the end, which may be a reliever.
        playerStats[pitcherSlot][20]++;
        currentHalf++;
        if (walkOff) {
            recordSlotStats(anchorY, activeTeam);
            return true;
        }
        if (anchorY == 0) {
            anchorY = 1;
            activeTeam = 0;
        } else {
            anchorY = 0;
            activeTeam = 1;
        }
        // The sides have already been swapped here. An even index ends the game only if the side
        // about to bat already leads. An odd index ends it on any score that is not a tie.
        if (currentHalf >= inningsPerGame << 1) {
            if ((currentHalf & 1) == 0) {
                if (scores[anchorY] > scores[activeTeam]) {
                    recordSlotStats(anchorY, activeTeam);
                    return true;
                }
            } else if (scores[anchorY] != scores[activeTeam]) {
                int winner;
                int loser;
                if (scores[anchorY] > scores[activeTeam]) {
                    winner = anchorY;
                    loser = activeTeam;
                } else {
                    winner = activeTeam;
                    loser = anchorY;
                }
                recordSlotStats(winner, loser);
                return true;
            }
        }
        return false;
    }

    private static int fatigueBonus(int team) {
        int bonus;
        // Fatigue 45 gives 0, 90 gives +100 and 18 gives -60, which is clamped to -40. A fresh
        // pitcher can at most cut the threshold by 40 percent.
        if ((bonus = simPitcherFatigue[team] * 100 / 45 - 100) < -40) {
            bonus = -40;
        }
        return bonus;
    }

    private static void finishSimulatedGame() {
        int awaySlot = 9 + currentPitchers[1];
        // The division comes first. With inningCount 9, column 20 = 18 and column 21 = 4, the
        // result is 900 / 18 * 4 = 200.
        playerStats[awaySlot][19] = (short) (inningsPerGame * 100 / playerStats[awaySlot][20] * playerStats[awaySlot][21]);
        int homeSlot = currentPitchers[0];
        playerStats[homeSlot][19] = (short) (inningsPerGame * 100 / playerStats[homeSlot][20] * playerStats[homeSlot][21]);
        recoverPitcherStamina();
        advanceAnimationFrames();
        recordCell();
        if (tier >= 3) {
            savePlayoffBracket();
            saveSlots();
        } else {
            saveSchedule();
            savePageStates();
            saveCounters();
        }
        // Both arrays are dropped after the game. startSimulatedGame must reallocate them before
        // any further simulation.
        simRunners = null;
        simPitcherFatigue = null;
    }

    /**
     * The team must be the batting side, since the lead test compares against fieldingTeam. The
     * pitcher's runs are counted even when the score is capped at 99.
     */
    private static void scoreRunner(int base, int batter, int pitcherSlot, int team) {
        unitStats[batter][25]++;
        unitStats[simRunners[base]][20]++;
        simRunners[base] = -1;
        if (scores[team] < 99) {
            boolean wasLeading = scores[team] > scores[activeTeam];
            scores[team]++;
            if (!wasLeading) {
                // This fires when the run ties the game or puts the batting side ahead.
                resolveSlotPair(activeTeam, team);
            }
        }
        playerStats[pitcherSlot][21]++;
    }

    private static void scoreAllRunners(int batter, int pitcherSlot, int team) {
        if (simRunners[0] != -1) {
            scoreRunner(0, batter, pitcherSlot, team);
        }
        if (simRunners[1] != -1) {
            scoreRunner(1, batter, pitcherSlot, team);
        }
        if (simRunners[2] != -1) {
            scoreRunner(2, batter, pitcherSlot, team);
        }
    }

    private static void startSimulatedGame() {
        System.gc();
        // These are allocated before resetMatch, because clearBases walks bases.length.
        // pitcherFatigue starts at 0, so each team's first half initialises it from the pitcher's
        // column 4.
        simRunners = new int[3];
        simPitcherFatigue = new int[2];
        loadMatchTeams(true);
        resetMatch();
        for (int team = 0; team < 2; team++) {
            if (cursorPos[team] != actionIndex) {
                // For teams other than the player's, the ninth spot gets the batter row of their
                // ace pitcher.
                lineups[team][8] = (byte) (11 + rotationTurn[cursorPos[team]]);
            }
            // With a 5% chance, one of the first eight spots (index & 7) is replaced by row 8, 9
            // or 10.
            if (Math.abs(random.nextInt() % 100) < 5) {
                lineups[team][Math.abs(random.nextInt() & 7)] = (byte) (8 + Math.abs(random.nextInt() % 3));
            }
        }
        countTeamSlots();
    }

    private static void resetMatch() {
        clearBases();
        resetStats();
        initSession();
        bonusB = 0;
        bonusA = 1;
        anchorY = bonusB;
        activeTeam = bonusA;
        blinkCounter = 0;
    }

    /**
     * Batter columns 18..28 and pitcher columns 17..26 are the per-game figures. saveGame writes
     * exactly these ranges. pitcherProfiles needs at least as many rows as pitcherStats.
     */
    private static void resetStats() {
        for (int i = unitStats.length - 1; i >= 0; i--) {
            for (int j = 18; j < 29; j++) {
                unitStats[i][j] = 0;
            }
        }
        for (int i = playerStats.length - 1; i >= 0; i--) {
            for (int j = 17; j < 27; j++) {
                // slot 25 holds the remaining stamina
                playerStats[i][j] = j == 25 ? seasonStats[i][8] : 0;
            }
        }
    }

    private static void clearBases() {
        for (int i = 0; i < simRunners.length; i++) {
            simRunners[i] = -1;
        }
    }

    /**
     * Slots are numbered from 1. A missing store or flag record reads as unused.
     */
    private static boolean hasSaveSlot(int slot) {
        if (continueEnabled) {
            return false;
        }
        byte[] flags = readSaveRecord(1);
        boolean used = false;
        if (flags != null && flags[slot - 1] != 0) {
            used = true;
        }
        return used;
    }

    private static boolean saveExists() {
        try {
            // The store is opened without creating it, so any exception means there is no save.
            RecordStore store = RecordStore.openRecordStore("GLBBSave", false);
            store.closeRecordStore();
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * first and last are numbered from 1 and both are included.
     */
    private static void clearSaveSlots(int first, int last) {
        byte[] flags = readSaveRecord(1);
        for (int i = first; i <= last; i++) {
            flags[i - 1] = 0;
        }
        writeSaveRecord(1, flags, flags.length);
    }

    // Record 1 holds one "in use" flag per record.
    private static boolean writeSaveRecord(int recordId, byte[] data, int length) {
        if (continueEnabled) {
            return false;
        }
        byte[] flags = readSaveRecord(1);
        flags[recordId - 1] = 1;
        try {
            RecordStore store = RecordStore.openRecordStore("GLBBSave", false);
            store.setRecord(1, flags, 0, flags.length);
            store.setRecord(recordId, data, 0, length);
            store.closeRecordStore();
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * Any failure, including a missing store, returns null.
     */
    private static byte[] readSaveRecord(int recordId) {
        byte[] data = null;
        try {
            RecordStore store = RecordStore.openRecordStore("GLBBSave", false);
            data = store.getRecord(recordId);
            store.closeRecordStore();
        } catch (Exception e) {}
        return data;
    }

    private static void saveGame() {
        // Mode 0 is never saved. The derby (mode 5) has no match to save: its record 15 is
        // already written after the last attempt (countDerbyAttempt, endDerby).
        if (tier == 0 || tier == 5) {
            return;
        }
        saveProgress();
        byte[] data = new byte[1360];
        byte[] benchSizes = new byte[4];
        if (benchHitters != null) {
            if (benchHitters[0] != null) {
                benchSizes[0] = (byte) benchHitters[0].length;
            }
            if (benchHitters[1] != null) {
                benchSizes[1] = (byte) benchHitters[1].length;
            }
        }
        if (reliefPitchers != null) {
            if (reliefPitchers[0] != null) {
                benchSizes[2] = (byte) reliefPitchers[0].length;
            }
            if (reliefPitchers[1] != null) {
                benchSizes[3] = (byte) reliefPitchers[1].length;
            }
        }
        data[0] = cursorPos[0];
        data[1] = cursorPos[1];
        data[2] = (byte) currentHalf;
        data[3] = (byte) inningsPerGame;
        data[4] = (byte) skillLevel;
        data[5] = (byte) ballsCount;
        data[6] = (byte) strikeCount;
        data[7] = (byte) outCount;
        data[8] = battingSlots[0];
        data[9] = battingSlots[1];
        data[10] = (byte) (summaryShown ? 1 : 0);
        data[11] = (byte) anchorY;
        data[12] = (byte) activeTeam;
        data[13] = (byte) bonusA;
        data[14] = (byte) bonusB;
        data[15] = uniformIds[0];
        // Bytes 0..44 are single fields and the two nine-spot orders. Bytes 45..64 hold 20
        // half-inning scores, and the runs start at 65. Each writeShort returns the next offset.
        data[16] = uniformIds[1];
        System.arraycopy(lineups[0], 0, data, 17, 9);
        System.arraycopy(lineups[1], 0, data, 26, 9);
        data[35] = currentPitchers[0];
        data[36] = currentPitchers[1];
        data[37] = winningPitcher[0];
        data[38] = winningPitcher[1];
        data[39] = losingPitcher[0];
        data[40] = losingPitcher[1];
        data[41] = lastWinningPitcher[0];
        data[42] = lastWinningPitcher[1];
        data[43] = lastLosingPitcher[0];
        data[44] = lastLosingPitcher[1];
        System.arraycopy(halfInningRuns, 0, data, 45, 20);
        int offset = writeShortLE(data, writeShortLE(data, 65, scores[0]), scores[1]);
        for (int i = 0; i < unitStats.length; i++) {
            for (int j = 18; j < 29; j++) {
                offset = writeShortLE(data, offset, unitStats[i][j]);
            }
        }
        for (int i = 0; i < playerStats.length; i++) {
            for (int j = 17; j < 27; j++) {
                offset = writeShortLE(data, offset, playerStats[i][j]);
            }
        }
        clearActiveSlots();
        for (int i = 0; i < 3; i++) {
            // An empty slot (0) is stored as -1, otherwise as the actor's type id.
            data[offset++] = runnersOnBase[i] == 0 ? -1 : (byte) actorPool[runnersOnBase[i]].unitIndex;
        }
        for (int i = 0; i < 4; i++) {
            // The order is bench batters for teams 0 and 1, then bench pitchers for teams 0 and 1.
            // Each list is a length byte followed by its entries.
            byte[][] bench = i < 2 ? benchHitters : reliefPitchers;
            data[offset++] = benchSizes[i];
            if (benchSizes[i] > 0) {
                System.arraycopy(bench[i & 1], 0, data, offset, benchSizes[i]);
                offset += benchSizes[i];
            }
        }
        // These 18 bytes are written only when savedOrder exists.
        if (userLineup != null) {
            System.arraycopy(userLineup, 0, data, offset, 18);
            offset += 18;
        }
        data[offset++] = (byte) timeOfDay;
        data[offset] = (byte) difficultyLevel;
        data[offset + 1] = randomThemeRolled;
        // Mode 1 saves to record 3, mode 4 to record 14, and every other mode to record 8.
        if (tier == 1) {
            writeSaveRecord(3, data, data.length);
        } else if (tier == 4) {
            writeSaveRecord(14, data, data.length);
        } else {
            writeSaveRecord(8, data, data.length);
        }
        System.gc();
    }

    private static void loadData() {
        // The same resources that the season line-up screen locks before it builds the line-ups.
        lockResource(194);
        lockResource(185);
        lockResource(88);
        syncResources();
    }

    private static void beginPlay() {
        // Only the pre-match menu's hold on resource 194 (loadData) ends here. The load steps
        // release the rest (drawIntro: unloadMatch(false); step 28: releaseResources) and keep
        // the line-up, starting pitcher and bench lists edited in this menu: step 1 reuses them.
        unlockResource(194);
    }

	/**
	 * The bytes must be read in exactly the order and widths that the full-state writer used. Slot
	 * 8 is the default, slot 3 is used for tier 1 and slot 14 for tier 4.
	 */
	private static void restoreState(boolean full) {
		byte[] saveData = null;

		int slot = 8;
		if (tier == 1) {
			slot = 3;
		} else if (tier == 4) {
			slot = 14;
		}

		if ((saveData = readSaveRecord(slot)) == null) {
			return;
		}

		int pos = 0;

		if (full) {
			cursorPos[0] = saveData[pos++];
			cursorPos[1] = saveData[pos++];
			loadMatchTeams(true);
			currentHalf    = saveData[pos++];
			inningsPerGame      = saveData[pos++];
			skillLevel       = saveData[pos++];
			ballsCount    = saveData[pos++];
			strikeCount   = saveData[pos++];
			outCount      = saveData[pos++];
			battingSlots[0] = saveData[pos++];
			battingSlots[1] = saveData[pos++];
			summaryShown  = (saveData[pos++] == 1);
			anchorY       = saveData[pos++];
			activeTeam    = saveData[pos++];
			bonusA        = saveData[pos++];
			bonusB        = saveData[pos++];
			uniformIds[0]  = saveData[pos++];
			uniformIds[1]  = saveData[pos++];
			System.arraycopy(saveData, pos, lineups[0], 0, 9); pos += 9;
			System.arraycopy(saveData, pos, lineups[1], 0, 9); pos += 9;
			currentPitchers[0]       = saveData[pos++];
			currentPitchers[1]       = saveData[pos++];
			winningPitcher[0]       = saveData[pos++];
			winningPitcher[1]       = saveData[pos++];
			losingPitcher[0]  = saveData[pos++];
			losingPitcher[1]  = saveData[pos++];
			lastWinningPitcher[0]       = saveData[pos++];
			lastWinningPitcher[1]       = saveData[pos++];
			lastLosingPitcher[0]       = saveData[pos++];
			lastLosingPitcher[1]       = saveData[pos++];
			System.arraycopy(saveData, pos, halfInningRuns, 0, 20); pos += 20;
			// Shorts are little-endian, low byte first, so 0x34,0x12 gives 0x1234.
			scores[0] = (short)((saveData[pos++] & 0xFF) + ((saveData[pos++] & 0xFF) << 8));
			scores[1] = (short)((saveData[pos++] & 0xFF) + ((saveData[pos++] & 0xFF) << 8));
			int i = 0;
			// Each unitStats row carries columns 18 to 28 (11 shorts) and each teamStats row
			// carries columns 17 to 26 (10 shorts).
			for (i = 0; i < unitStats.length; i++) {
				for (int j = 18; j < 29; j++) {
					unitStats[i][j] = (short)((saveData[pos++] & 0xFF) + ((saveData[pos++] & 0xFF) << 8));
				}
			}
			for (i = 0; i < playerStats.length; i++) {
				for (int j = 17; j < 27; j++) {
					playerStats[i][j] = (short)((saveData[pos++] & 0xFF) + ((saveData[pos++] & 0xFF) << 8));
				}
			}
			for (i = 0; i < 3; i++) {
				runnersOnBase[i] = saveData[pos++];
			}
			// Entries 0 and 1 fill benchHitters[0] and [1], and entries 2 and 3 fill reliefPitchers[0]
			// and [1]. A count of 0, or a byte above 127 read as negative, leaves the entry null.
			for (i = 0; i < 4; i++) {
				byte cnt = saveData[pos++];
				byte[][] arr = (i < 2 ? benchHitters : reliefPitchers);
				if (cnt > 0) {
					arr[i & 1] = new byte[cnt];
					System.arraycopy(saveData, pos, arr[i & 1], 0, cnt);
					pos += cnt;
				} else {
					arr[i & 1] = null;
				}
			}
			userLineup = new byte[18];
			System.arraycopy(saveData, pos, userLineup, 0, 18); pos += 18;
			timeOfDay = saveData[pos++];
			applyTheme(timeOfDay);
			difficultyLevel = saveData[pos];
			randomThemeRolled = saveData[pos + 1];
	} else {
		// These fixed offsets match the full layout: 0 and 1 are cursorPos, 13 and 14 are bonusA
		// and bonusB, and 15 and 16 are uniformIds.
		cursorPos[0] = saveData[0];
		cursorPos[1] = saveData[1];
		bonusA         = saveData[13];
		bonusB         = saveData[14];
		uniformIds[0]   = saveData[15];
		uniformIds[1]   = saveData[16];
	}

	System.gc();
}

	
	private static void saveSettings(){
		byte[] settingsRecord = new byte [9];
		settingsRecord[0] = (byte)sfxVolume;
		settingsRecord[1] = (byte)musicVolume;
		// This stores 1 only when tipsEnabled is set and counterAF2 is 0 or less. Bytes 5 and 7 stay
		// 0.
		settingsRecord[2] = (byte)((tipsEnabled && (!(tipsEnabled) || actorTimer <= 0))?1:0);
		settingsRecord[3] = (byte)difficultyLevel;
		settingsRecord[4] = (byte)((moreGamesSeen)?1:0);
		
		settingsRecord[6] = vibrationOn;
		
		settingsRecord[8] = randomThemeRolled;
		
		writeSaveRecord(2,settingsRecord,settingsRecord.length);
	}

	
	
	
	private static void saveProgress() {
		byte[] emptyRecord = new byte[4960];

		if (tier == 4) {
			if (!hasSaveSlot(13)) {
				// slot 13 contains no valid data
				writeSaveRecord(13, emptyRecord, emptyRecord.length);
			}
		} else {
			if (!hasSaveSlot(10)) {
				// slot 10 contains no valid data
				writeSaveRecord(10, emptyRecord, emptyRecord.length);
			}
		}
		System.gc();
	}

	

	private static void createStandingsRecord() {
		if (hasSaveSlot(5)) {
			return;
		}
		byte[] emptyRecord = new byte[60];
		writeSaveRecord(5, emptyRecord, emptyRecord.length);
		System.gc();
	}

	
	
	private static void savePlayoffBracket(){
		byte[] bracketRecord = new byte[205];
		copyPlayoffBracket(bracketRecord,true);
		
		if (tier == 4) {
			writeSaveRecord(12, bracketRecord, bracketRecord.length);
			readSaveRecord(12);
		} else {
			writeSaveRecord(7, bracketRecord, bracketRecord.length);
		}
		
		System.gc();
	}

	
	/**
	 * The write and read directions walk playoffBracket[0..2] in the same order, 5 bytes per cell. The
	 * total must fit the 205-byte record, which is 41 cells.
	 */
	private static void copyPlayoffBracket(byte[] target, boolean write){
		int pos = 0;
		for(int i = 0; i < 3; i++){
			for(int j = 0; j < playoffBracket[i].length; j++){
				for(int h = 0; h < playoffBracket[i][j].length; h++){
					for(int k = 0; k < 5; k++){
						if(write){
							target[pos++] = playoffBracket[i][j][h][k];
						}
						else{
							playoffBracket[i][j][h][k] = target[pos++];
						}
					}
				}
			}
		}
		
		if(!write)
		{
			playoffTeams = new byte[8];
			sortOrder = new short[8];
			short[] arr = new short[8];
			// i advances twice per pass, so the 8 values are columns 0 and 1 of the first cell of
			// playoffBracket[0][0..3].
			for(int i = 0; i < 8; i++)
			{
				arr[i++] = (short)playoffBracket[0][i>>1][0][0];
				arr[i] = (short)playoffBracket[0][i>>1][0][1];
			}
			// sortWithKeys reads the static ascending flag, so it is set only around this call.
			ascending = true;
			sortWithKeys(arr);
			ascending = false;
			for(int i = 0; i < 8; i++)
			{
				playoffTeams[i] = (byte)arr[i];
			}
			
			sortOrder = null;
			System.gc();
		}
	}

	
	/**
	 * The offsets here must match loadConfig. Values are truncated to a byte, and the two shorts
	 * at 11 and 13 are little-endian.
	 */
	private static void saveConfig(){
		byte[] configRecord = new byte[50];
		configRecord[0] = (byte)seasonDays;
		configRecord[1] = (byte)skillLevel;
		configRecord[2] = (byte)inningsPerGame;
		configRecord[3] = (byte)ballCount;
		configRecord[4] = (byte)ballLimit;
		configRecord[5] = (byte)actionIndex;
		configRecord[6] = (byte)tier;
		configRecord[7] = (byte)playoffRound;
		configRecord[8] = (byte)currentSeries;
		configRecord[9] = (byte)seriesGame;
		configRecord[10] = userInPlayoffs;
		writeShortLE(configRecord, 11, bestPitcher);
		writeShortLE(configRecord, 13, bestBatter);
		System.arraycopy(userRotation, 0, configRecord, 15, 5);
		System.arraycopy(rotationTurn, 0, configRecord, 20, 30);
		
		if (tier == 4) {
			writeSaveRecord(11, configRecord, configRecord.length);
		} else {
			writeSaveRecord(6, configRecord, configRecord.length);
		}
		
		System.gc();
	}

	
	private static void loadConfig(){
		byte[] configRecord = null;
		
		// The slot is chosen from tier before tier itself is overwritten by the record.
		int slot = 6;
		if (tier == 4) {
			slot = 11;
		}
		
		if (hasSaveSlot(slot)) {
			configRecord = readSaveRecord(slot);
			seasonDays      = configRecord[0];
			skillLevel         = configRecord[1];
			inningsPerGame        = configRecord[2];
			ballCount       = configRecord[3];
			ballLimit       = configRecord[4];
			actionIndex      = configRecord[5];
			tier            = configRecord[6];
			playoffRound  = configRecord[7];
			currentSeries        = configRecord[8];
			seriesGame         = configRecord[9];
			userInPlayoffs       = configRecord[10];
			// The high byte is not masked, so 0xFF,0xFF reads as -1.
			bestPitcher = (configRecord[11] & 0xFF) + (((int) configRecord[12]) << 8);
			bestBatter = (configRecord[13] & 0xFF) + (((int) configRecord[14]) << 8);
			userRotation        = new byte[5];
			System.arraycopy(configRecord, 15, userRotation, 0, 5);
			rotationTurn = new byte[30];
			System.arraycopy(configRecord, 20, rotationTurn, 0, 30);
			System.gc();
		}
	}

	
	
	private static void saveSchedule(){
		// The record is always 4350 bytes. seasonDays*75 bytes are filled, which fits up to 58
		// entries, and the rest stays zero.
		byte[] cursorClone = new byte[870 * 5];
		int cloneIndex = 0;
		
		for (int i = 0; i < seasonDays; i++) {
			for (int j = 0; j < 15; j++) {
				for (int k = 0; k < 5; k++) {
					cursorClone[cloneIndex++] = seasonSchedule[i][j][k];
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
			byte[] statsRecord = readSaveRecord(9);
			applyDeltas(i*20,i*9,cursorPos[i]*620,statsRecord);
			writeSaveRecord(9, statsRecord, statsRecord.length);
		}
		System.gc();
	}

	
	/**
	 * Player j is the first unitStats row and p the first teamStats row for one side. Both are
	 * stored as little-endian shorts starting at offset, and the block grows by exactly 620 bytes.
	 */
	private static void applyDeltas(int j, int p, int offset, byte[] cursorClone) {
		
		for (int row = 0; row < 20; row++) {
			for (int i = 18; i < 29; i++) {
				
				writeShortLE(cursorClone, offset, (cursorClone[offset] & 0xff) + ((cursorClone[offset + 1] & 0xff) << 8) + unitStats[row + j][i]);
				
				offset += 2;
			}
			// Only rows 11 to 19 carry teamStats, as teamStats rows p to p+8.
			if (row >= 11) {
				for (int i = 17; i < 27; i++) {
				
					// Column 19 is never accumulated, but its offset is still skipped so the later
					// columns stay aligned.
					if (i != 19) {
						// Column 25 replaces the stored value instead of adding to it.
						if (i == 25) {
							writeShortLE(cursorClone, offset, playerStats[row - 11 + p][i]);
						} else {
							
							writeShortLE(cursorClone, offset, (cursorClone[offset] & 0xff) + ((cursorClone[offset + 1] & 0xff) << 8) + playerStats[row - 11 + p][i]);
						}
					}
					
					
					offset += 2;
				}
				// After the loop, offset-12 is column 21 and offset-14 is column 20.
				int runsAllowed = (cursorClone[offset - 12] & 0xff) + ((cursorClone[offset - 12 + 1] & 0xff) << 8);
				int inningsPitched = (cursorClone[offset - 14] & 0xff) + ((cursorClone[offset - 14 + 1] & 0xff) << 8);
				// Column 19 is derived, for example inningsPerGame 9, col21 5, col20 20 gives 9*5*100/20
				// = 225. It is 0 when column 20 is 0.
				writeShortLE(cursorClone, offset - 16, inningsPitched == 0 ? 0 : (inningsPerGame * runsAllowed * 100) / inningsPitched);
				
			}
		}
	}

	
	
	private static void saveSlots(){
		int K = 620;
		int slot = (tier == 4)?13:10;
		
		if (hasSaveSlot(slot)) {
			byte[] statsRecord = readSaveRecord(slot);
			for (int i = 0; i < 2; i++) {
				for (int j = 0; j < 8; j++) {
					// Each side's block is found by its position in matchSlots. A side not present
					// there is left unchanged.
					if (playoffTeams[j] == cursorPos[i]) {
						applyDeltas(i * 20, i * 9, j * K, statsRecord);
						break;
					}
				}
			}
			writeSaveRecord(slot, statsRecord, statsRecord.length);
			System.gc();
		}
	}

	
	
	private static void saveCounters(){
		if (hasSaveSlot(5)) {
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
		
		switch(blinkCounter++)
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

				syncResources();
				break;
			case 3:
				confirmOpen = isTeamSelection;
				if(confirmOpen)
				{
					statWindowMax[0] = 6;
					statWindowStart[0] = -1;
					rankedCount = battingOnly?72:270;
					columnBase = 17;
				} else {
					statWindowMax[0] = 8;
					statWindowStart[0] = -1;
					rankedCount = battingOnly?160:600;
					columnBase = 18;
				}
				// Ten rows are visible, so the scroll limit is the entry count minus 10. This
				// keeps sortOrder[i+scrollTop] within bounds in drawRanking.
				listLimits[0] = (short)(rankedCount-10);
				statWindowMin[0] = statWindowStart[0];
				break;
			case 4:
				sortOrder = identityShorts(rankedCount);
				loadSeasonStats(battingOnly);
				break;
			case 5:
				scrollIndex[0] = 0;
				scrollTop[0] = 0;
				needsRedraw = false;
				subState = (battingOnly?(byte)28:(byte)27);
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
            if (scrollIndex[0] == 0) {
                // statWindowStart moves between statWindowMin and statWindowMax, and byteY scrolls the visible column window
                // from 0 to 2.
                if (--statWindowStart[0] < statWindowMin[0]) {
                    statWindowStart[0] = statWindowMin[0];
                }
            } else {
				scrollIndex[0]--;
			}
            needsRedraw = false;
            return;
        } else if ((keyState & 0x100080) != 0) {
			if(++statWindowStart[0] > statWindowMax[0])
			{
				if(++scrollIndex[0] >=3)
				{
					scrollIndex[0]=2;
				}
				statWindowStart[0] = statWindowMax[0];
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
			if(scrollTop[0] > listLimits[0])
			{
				scrollTop[0]=listLimits[0];
			}
            needsRedraw = false;
            return;
			
        } else if((keyState & 0x410040) != 0){
        	// A column sum of -1 means the default ordering rather than a sort column.
        	if(statWindowStart[0]+scrollIndex[0]==-1)
        	{
				if(confirmOpen)
				{
					fillViewFromCells(-1,rankedCount,true);
				} else {
					fillViewFromUnits(-1,rankedCount,true);
				}
		        
        	} else {
			int sel = columnBase+statWindowStart[0]+scrollIndex[0];
			// Only column 19 in the cell view sorts ascending.
			ascending = confirmOpen&&sel==19;
			if(confirmOpen)
			{
					fillViewFromCells(sel,rankedCount,false);
			} else {
					fillViewFromUnits(sel,rankedCount,false);
			}
        	}
			sortWithKeys(sortKeys);
			ascending = false;
	        scrollTop[0] = 0;
            needsRedraw = false;
            return;
		} else if((keyState & 0x8000) != 0){
			batterStats = null;
			pitchingStats = null;
			sortKeys = null;
			sortOrder = null;
			indexTable = null;
			batterStats = null;
			pitchingStats = null;
			for(int i = 58; i < 88; i++)
			{
				unlockResource(i);
			}
			unlockResource(195);
			syncResources();
	        cursor[0] = 0;
            needsRedraw = false;
			setStates(3,42);
		}

	}

	
	private static void drawRanking(boolean battingOnly)
	{
		drawStripedTable(2, 70, 172, 11, 10);
		drawScrollArrows(88, 53, 190, 0, 0, false, false);
		for(int i = 0; i <=3; i++)
		{
			graphics.drawLine(78+24*i,70,78+24*i,180);
		}
		
		if(scrollIndex[0] != 2)
			sprites[7].drawModule(graphics, 10, 168, 50, 0);

        if(statWindowStart[0] != statWindowMin[0])
			sprites[7].drawModule(graphics, 10,106, 50, 1);
		
		drawText(getString(12779538), 39, 61, 2, 1, graphics);
		drawText(getString(12779539), 90, 61, 2, 1, graphics);
		drawText(getString(12714046), 141, 50, 2, 1, graphics);
		
		String rankColumn = "";
		String nameColumn = "";
		String teamColumn = "";
		int rowsPerTeam = 20;
		int firstRow = 0;
		
		if (confirmOpen) {
			rowsPerTeam = 9;
			firstRow = 11;
		}
		// rowsPerTeam is the number of rows per side: 20 unit rows, or 9 cell rows starting at row 11 as firstRow
		// shows. Dividing by rowsPerTeam gives the side and the remainder gives the row.
		for (int i = 0; i < 10; i++) {
			rankColumn = rankColumn + (i + scrollTop[0] + 1) + ".|";
			int teamNameId = (5767198) + (battingOnly?playoffTeams[sortOrder[i+scrollTop[0]]/rowsPerTeam]:sortOrder[i+scrollTop[0]]/rowsPerTeam);
			nameColumn = nameColumn + getString(firstRow + (sortOrder[i+scrollTop[0]] % rowsPerTeam % 20) + ((teamNameId + (58 - 5767198)) << 16)) + "|";
			teamColumn = teamColumn + getString(teamNameId) + "|";
		}
		drawText(rankColumn, 3, 72, 2, 0, graphics);
		drawText(nameColumn, 22, 72, 2, 0, graphics);
		drawText(teamColumn, 81, 72, 2, 0, graphics);

		drawRows(105,61);
	}

  
  // Draws three stat columns, each with a header and ten rows from the deck
  private static void drawRows(int left, int top)
  {
    int statColumn = statWindowStart[0];
    for (int visibleColumn = 0; visibleColumn < 3; visibleColumn++)
    {
      int headerColumn = columnBase + statColumn;
      // the highlighted column gets a marker prefix
      String highlightMark = statColumn == statWindowStart[0] + scrollIndex[0] ? "^" : "";
      int labelId;
      if (confirmOpen)
      {
        switch (headerColumn)
        {
        case 17:
          labelId = 12779520;
          break;
        case 18:
          labelId = 12779521;
          break;
        case 19:
          labelId = 12779522;
          break;
        case 20:
          labelId = 12779523;
          break;
        case 21:
          labelId = 12779524;
          break;
        case 22:
          labelId = 12779525;
          break;
        case 23:
          labelId = 12779526;
          break;
        case 24:
          labelId = 12779536;
          break;
        case 25:
          labelId = 12779537;
          break;
        default:
          labelId = 12779527;
          break;
        }
      }
      else
      {
        switch (headerColumn)
        {
        case 18:
          labelId = 12779527;
          break;
        case 19:
          labelId = 12779528;
          break;
        case 20:
          labelId = 12779524;
          break;
        case 21:
          labelId = 12779529;
          break;
        case 22:
          labelId = 12779530;
          break;
        case 23:
          labelId = 12779531;
          break;
        case 24:
          labelId = 12779532;
          break;
        case 25:
          labelId = 12779533;
          break;
        case 26:
          labelId = 12779525;
          break;
        case 27:
          labelId = 12779526;
          break;
        case 28:
          labelId = 12779534;
          break;
        default:
          labelId = 12779535;
          break;
        }
      }
      String s1Label = highlightMark + getString(labelId);
      drawText(s1Label, left + visibleColumn * 24 + 12 - 2, top, 2, 1, graphics);
      String columnText = "";
      for (int visibleRow = 0; visibleRow < 10; visibleRow++)
      {
        String withValue;
        if (statColumn == -1)
        {
          if (!confirmOpen)
          {
            // Rows run from scrollTop[0] to scrollTop[0] + 9, so sortOrder must hold at least that
            // many entries.
            withValue = columnText + formatScore(sortOrder[(visibleRow + scrollTop[0])]);
          }
          else
          {
            // For the identity column in confirm mode, a card maps to a row as 20 * (card / 9) +
            // 11 + card % 9. Card 10 maps to 20 + 11 + 1 = 32.
            int teamBase = 20 * (sortOrder[(visibleRow + scrollTop[0])] / 9);
            int rowInTeam = 11 + sortOrder[(visibleRow + scrollTop[0])] % 9;
            withValue = columnText + batterStats[(teamBase + rowInTeam)][0];
          }
        }
        else if (confirmOpen)
        {
          // Only header column 19 is shown in decimal form.
          if (headerColumn == 19) {
            withValue = columnText + formatDecimal(pitchingStats[sortOrder[(visibleRow + scrollTop[0])]][statColumn], true);
          } else {
            withValue = columnText + pitchingStats[sortOrder[(visibleRow + scrollTop[0])]][statColumn];
          }
        }
        else
        {
          withValue = columnText + batterStats[sortOrder[(visibleRow + scrollTop[0])]][statColumn];
        }
        columnText = withValue + "|";
      }
      drawText(columnText, left + visibleColumn * 24, top + 11, 2, 0, graphics);
      statColumn++;
    }
  }

  
  private static boolean advanceIfSolved()
  {
    for (int pairing = 0; pairing < 15; pairing++)
    {
      // The round advances only once all 15 pairings have field 2 set to 1 by recordCell.
      if (seasonSchedule[ballCount][pairing][2] != 1) {
        return false;
      }
    }
    ballCount++;
    return true;
  }

  
  private static boolean advanceBoard()
  {
    // seriesGame is the game index shared by all groups. The whole stage moves to the next game only
    // when every group has played it.
    for (int series = 0; series < playoffBracket[playoffRound].length; series++)
    {
      if (playoffBracket[playoffRound][series][seriesGame][2] != 1) {
        return false;
      }
    }
    ballCount++;
    seriesGame++;
    if (allGroupsComplete())
    {
      seriesGame = 0;
      int winsNeeded = 3;
      if (playoffRound > 0) {
        winsNeeded = 4;
      }
      byte[] winners = new byte[2];
      // seed the next stage from each pair of finished groups
      for (int firstSeries = 0; firstSeries < playoffBracket[playoffRound].length; firstSeries += 2)
      {
        for (int inPair = 0; inPair < 2; inPair++) {
          // A group has 5 games in stage 0 and 7 later, so a side needs 3 or 4 wins. Otherwise
          // side 1 of the group's first game advances.
          if (countWonMatchups(playoffBracket[playoffRound][(firstSeries + inPair)], 0) >= winsNeeded) {
            winners[inPair] = playoffBracket[playoffRound][(firstSeries + inPair)][0][0];
          } else {
            winners[inPair] = playoffBracket[playoffRound][(firstSeries + inPair)][0][1];
          }
        }
        int nextSeries = firstSeries >> 1;
        for (int gameInSeries = 0; gameInSeries < playoffBracket[(1 + playoffRound)][nextSeries].length; gameInSeries++) {
          // Games 2 to 4 swap the two sides, so home and away alternate within a best-of-seven
          // group.
          if ((gameInSeries >= 2) && (gameInSeries <= 4))
          {
            playoffBracket[(1 + playoffRound)][nextSeries][gameInSeries][0] = winners[1];
            playoffBracket[(1 + playoffRound)][nextSeries][gameInSeries][1] = winners[0];
          }
          else
          {
            playoffBracket[(1 + playoffRound)][nextSeries][gameInSeries][0] = winners[0];
            playoffBracket[(1 + playoffRound)][nextSeries][gameInSeries][1] = winners[1];
          }
        }
      }
      playoffRound++;
      savePlayoffBracket();
    }
    return true;
  }

  
  private static boolean isGroupComplete(byte[][] series)
  {
    boolean complete = true;
    int winsNeeded = 3;
    if (playoffRound > 0) {
      winsNeeded = 4;
    }
    if ((countWonMatchups(series, 0) != winsNeeded) && (countWonMatchups(series, 1) != winsNeeded)) {
      complete = false;
    }
    return complete;
  }

  
  private static boolean allGroupsComplete()
  {
    for (int series = 0; series < playoffBracket[playoffRound].length; series++)
    {
      if (!isGroupComplete(playoffBracket[playoffRound][series])) {
        return false;
      }
    }
    // The final stage is stage 2. Finishing it bumps playoffRound to 3 and returns false, so
    // advanceBoard never seeds playoffBracket[3], which allocateBoards never creates. Code elsewhere
    // treats playoffRound > 2 as the tournament being over.
    if (playoffRound == 2)
    {
      playoffRound++;
      return false;
    }
    return true;
  }

  
  private static void recordCell()
  {
    if (tier >= 3)
    {
      // The data is loaded on first use, so this can run before the menu has loaded it.
      if (playoffBracket == null) {
        loadPlayoffBracket();
      }
      playoffBracket[playoffRound][currentSeries][seriesGame][3] = ((byte)scores[bonusB]);
      playoffBracket[playoffRound][currentSeries][seriesGame][4] = ((byte)scores[bonusA]);
      playoffBracket[playoffRound][currentSeries][seriesGame][2] = 1;
    }
    else
    {
      if (seasonSchedule == null) {
        loadSchedule();
      }
      seasonSchedule[ballCount][ballLimit][3] = ((byte)scores[bonusB]);
      seasonSchedule[ballCount][ballLimit][4] = ((byte)scores[bonusA]);
      seasonSchedule[ballCount][ballLimit][2] = 1;
    }
  }

  
  private static void initSetupMenu()
  {
    lockResource(185);
    lockResource(194);
    syncResources();
    
    // Set menu label based on game mode
    int menuCount = 4;
    int labelIndex;
    if (tier == 4) {
      menuCount = 3;
      labelIndex = 12714041;
    } else {
      labelIndex = 12713985;
    }
    statusText = getString(labelIndex);
    
    // Initialize menu structures
    menuLabels = new String[menuCount];
    menuOptions = new String[menuCount][];
    selectedOptions = new byte[menuCount];
    
    loadStringTable(0, 12451885, 12451886, 12451889);
    selectedOptions[0] = ((byte)skillLevel);
    
    loadStringTable(1, 12451882, 12451883, 12451884);
    selectedOptions[1] = ((byte)difficultyLevel);
    
    loadStringTable(2, 12124168, 12124169, 12124172);
    selectInningsOption(2);
    
    if (tier != 4)
    {
      loadStringTable(3, 12713989, 12713990, 12713991);
      // A 58-round season preselects option 1, the entry that updateSetupMenu parses back into
      // seasonDays.
      if (seasonDays == 58) {
        selectedOptions[3] = 1;
      }
    }
    
    // Reset cursor
    cursor[0] = 0;
    
    blinkCounter = 0;
    needsRedraw = false;
    subState = 19;
  }

  
  private static void updateSetupMenu()
  {
    paintScreen(65537);
    drawMenuPopup(15, 102, 145, 12, true, null);
    handleInput();
    if ((keyState & 0x410040) != 0)
    {
      playEffect(7, false);

      // Apply the chosen options
      if (tier != 4) {
        // The option text must be a plain integer, because it becomes the number of rounds.
        seasonDays = Integer.parseInt(menuOptions[3][selectedOptions[3]]);
      }
      skillLevel = selectedOptions[0];
      difficultyLevel = selectedOptions[1];
      // Only the first character is parsed, so the turn count must be a single digit.
      inningsPerGame = Integer.parseInt(menuOptions[2][selectedOptions[2]].substring(0, 1));
      
      needsRedraw = false;
      subState = 20;
      return;
    }
    // This key discards the chosen options and resets the game data.
    if ((keyState & 0x8000) != 0)
    {
      playEffect(8, false);
      resetGameData(true);
      setStates(2, 1);
    }
  }

  
  private static void initUserTeamSelect()
  {
    initTeamSelect();
    subState = 21;
  }

  
  private static void updateUserTeamSelect()
  {
    updateTeamSelect();
  }

  
  private static void showResult()
  {
    blinkCounter = -2;
    subState = 23;
  }

  
  private static void shuffleBytes(byte[] values, int count)
  {
    for (int i = 0; i < count; i++)
    {
      // The remainder has magnitude at most i, so after abs the index lies in 0..i. Only the
      // first count elements are permuted.
      int swapIndex = Math.abs(random.nextInt() % (i + 1));
      byte temp = values[i];
      values[i] = values[swapIndex];
      values[swapIndex] = temp;
    }
  }

  
  private static void shuffleShorts(short[] values, int count)
  {
    for (int i = 0; i < count; i++)
    {
      int swapIndex = Math.abs(random.nextInt() % (i + 1));
      short temp = values[i];
      values[i] = values[swapIndex];
      values[swapIndex] = temp;
    }
  }

  
  private static void updateLoading()
  {
    graphics.setClip(0, 0, 176, 204);
    paintScreen(0);
    needsRedraw = true;
    unlockResource(4);
    backdropSprite = null;
    unlockResource(3);
    backSprite = null;
    syncResources();
    Sprite.setCacheLimit(0, 0);
    drawBarGauge(102, 35, 12124187, false);
    System.gc();
    if (blinkCounter == -1)
    {
      userRotation = new byte[] { 0, 1, 2, 3, 4 };
      rotationTurn = new byte[30];
      // This is 30 entries of 620 bytes, matching the stride in initPitcherStamina.
      halfInningRuns = new byte[18600];
      for (int i = 0; i < 30; i++) {
        lockResource(89 + i);
      }
      syncResources();
    }
    else if (blinkCounter >= 0)
    {
      if (blinkCounter < 30)
      {
        initPitcherStamina(halfInningRuns, blinkCounter, blinkCounter);
      }
      else if (blinkCounter == 30)
      {
        writeSaveRecord(9, halfInningRuns, halfInningRuns.length);
      }
      else
      {
        switch (blinkCounter)
        {
        case 31:
          for (int offset = 0; offset < 30; offset++) {
            unlockResource(89 + offset);
          }
          syncResources();
          break;
        case 32:
          createStandingsRecord();
          break;
        case 33:
          // Every round holds 15 pairings of 5 bytes. Both 29 and 58 rounds are written by the
          // loop below.
          seasonSchedule = new byte[seasonDays][15][5];
          byte[] teamOrder = new byte[30];
          byte[] pairingOrder = new byte[15];
          for (byte team = 0; team < 30; team = (byte)(team + 1)) {
            teamOrder[team] = team;
          }
          for (byte pairing = 0; pairing < 15; pairing = (byte)(pairing + 1)) {
            pairingOrder[pairing] = pairing;
          }
          int rounds = 1;
          if (seasonDays == 58) {
            rounds = 2;
          }
          // circle-method round robin: 29 rounds of 15 pairings among 30 entries
          for (int cycle = 0; cycle < rounds; cycle++)
          {
            shuffleBytes(teamOrder, 30);
            shuffleBytes(pairingOrder, 15);
            for (int roundInCycle = 0; roundInCycle < 29; roundInCycle++)
            {
              for (int pairing = 0; pairing < 15; pairing++)
              {
                // Entry teamOrder[0] stays fixed while the other 29 rotate, so over 29 rounds every pair
                // meets once. For round roundInCycle=0, slot 1 pairs teamOrder[1] with teamOrder[28], and slot 0 pairs
                // teamOrder[0] with teamOrder[29].
                seasonSchedule[(cycle * 29 + roundInCycle)][pairingOrder[pairing]][0] = teamOrder[(pairing == 0 ? 0 : (roundInCycle + pairing - 1) % 29 + 1)];
                seasonSchedule[(cycle * 29 + roundInCycle)][pairingOrder[pairing]][1] = teamOrder[((28 - pairing + roundInCycle) % 29 + 1)];
              }
            }
          }
          break;
        case 34:
          resetCounters();
          userInPlayoffs = 0;
          bestPitcher = -1;
          bestBatter = -1;
          saveConfig();
          break;
        case 35:
          saveSchedule();
          halfInningRuns = null;
          System.gc();
          subState = 24;
          break;
        default:
          break;
        }
      }
    }
    // Each call performs one step, so the gauge redraws between steps. Step -1 locks the 30
    // resources, steps 0 to 29 fill one entry each, and 35 hands off to screen 24.
    blinkCounter += 1;
  }

  
  private static void initPitcherStamina(byte[] record, int entry, int team)
  {
    loadTeamEntry(false, team, 0, false);
    int pitcher = 0;
    // Entry 1 starts at 620 + 242. Its nine values are written every 42 bytes, at 900, 942 and
    // onward up to 1236.
    int offset = entry * 620 + 242;
    for (int i = 0; i < 9; i++)
    {
      offset += 38;
      writeShortLE(record, offset, playerStats[pitcher++][6] * 5);
      offset += 4;
    }
  }

  
  private static void initSymbols()
  {
    userLineup = new byte[18];
    byte spot = 0;
    while (spot < 9)
    {
      userLineup[spot] = spot;
      userLineup[(spot + 9)] = ((byte)unitStats[spot][10]);
      spot = (byte)(spot + 1);
    }
    // Slot 8 always starts at 11 and slot 17 at 1, which replaces the values copied from
    // unitStats.
    userLineup[8] = 11;
    userLineup[17] = 1;
    if (tier >= 2) {
      userLineup[8] += userRotation[rotationTurn[actionIndex]];
    }
  }

  
  private static void buildBoard()
  {
    saveProgress();
    if (tier == 4)
    {
      sortOrder = identityShorts(30);
      shuffleShorts(sortOrder, 30);
    }
    else
    {
      prepareOrder(2);
    }
    byte[][] seeds = { { -1, -1, -1, -1 }, { -1, -1, -1, -1 } };
    byte[] divisionLeaders = { -1, -1, -1, -1, -1, -1 };
    
    int firstSideSlot = 0;
    int secondSideSlot = 0;
    int i = 0;
    // The first card seen from each team fills slots 0 to 2 of its side, where teams below 3 use
    // side 0. The first repeat from a team on that side fills slot 3. Clamping at 2 keeps a fourth
    // first card from indexing past the row.
    while (i < 30)
    {
      if (divisionLeaders[TEAM_DIVISION[sortOrder[i]]] == -1)
      {
        divisionLeaders[TEAM_DIVISION[sortOrder[i]]] = ((byte)sortOrder[i]);
        if (TEAM_DIVISION[sortOrder[i]] < 3)
        {
          if (seeds[0][firstSideSlot] == -1)
          {
            seeds[0][firstSideSlot] = ((byte)sortOrder[i]);
            if (++firstSideSlot > 2) {
              firstSideSlot = 2;
            }
          }
        }
        else if (seeds[1][secondSideSlot] == -1)
        {
          seeds[1][secondSideSlot] = ((byte)sortOrder[i]);
          if (++secondSideSlot > 2) {
            secondSideSlot = 2;
          }
        }
      }
      else if (TEAM_DIVISION[sortOrder[i]] < 3)
      {
        if (seeds[0][3] == -1) {
          seeds[0][3] = ((byte)sortOrder[i]);
        }
      }
      else if (seeds[1][3] == -1) {
        seeds[1][3] = ((byte)sortOrder[i]);
      }
      i++;
    }
    if (tier == 4) {
      if (TEAM_DIVISION[actionIndex] < 3) {
        ensureTargetPresent(seeds[0]);
      } else {
        ensureTargetPresent(seeds[1]);
      }
    }
    allocateBoards();
    
    for (i = 0; i < playoffBracket[0].length; i++)
    {
      // Group i uses side i>>1 and pairs slot 0 with slot 3 or slot 1 with slot 2. For example,
      // group 2 is side 1, slot 0 against slot 3.
      byte higherSeed = seeds[(i >> 1)][(i & 0x1)];
      byte lowerSeed = seeds[(i >> 1)][(3 - (i & 0x1))];
      if ((higherSeed == actionIndex) || (lowerSeed == actionIndex)) {
        userInPlayoffs = 1;
      }
      for (int game = 0; game < playoffBracket[0][i].length; game++)
      {
        // Games 0, 1 and 4 put lowerSeed first and games 2 and 3 put higherSeed first.
        if ((game < 2) || (game == 4))
        {
          playoffBracket[0][i][game][0] = lowerSeed;
          playoffBracket[0][i][game][1] = higherSeed;
        }
        else
        {
          playoffBracket[0][i][game][0] = higherSeed;
          playoffBracket[0][i][game][1] = lowerSeed;
        }
      }
    }
    savePlayoffBracket();
    loadPlayoffBracket();
    // The board is dropped after saving unless screen 75 still needs it.
    if (subState != 75) {
      playoffBracket = null;
    }
    teamStandings = null;
    sortOrder = null;
    sortKeys = null;
    System.gc();
  }

  
  private static void ensureTargetPresent(byte[] seeds)
  {
    boolean found = false;
    for (int i = 0; i < seeds.length; i++)
    {
      if (seeds[i] == actionIndex)
      {
        found = true;
        break;
      }
    }
    if (!found)
    {
      // Masking with 3 gives a slot from 0 to 3. The player's entry overwrites whatever was in
      // that slot.
      int randomSlot = Math.abs(random.nextInt() & 0x3);
      seeds[randomSlot] = ((byte)actionIndex);
    }
  }

  
  private static void allocateBoards()
  {
    // Indexing is [stage][group][game][field]. Stage 0 has 4 groups of 5 games, and stages 1 and 2
    // have 2 and 1 groups of 7. Fields 0 and 1 are the sides, 2 is the played flag set by
    // recordCell, and 3 and 4 hold the scores.
    playoffBracket = new byte[3][][][];
    playoffBracket[0] = new byte[4][5][5];
    playoffBracket[1] = new byte[2][7][5];
    playoffBracket[2] = new byte[1][7][5];
  }

  
  private static void buildMenu()
  {
    lockResource(194);
    lockResource(185);
    if (arrowSprite == null) {
      arrowSprite = loadAnimation(33, 0, false);
    }
    lockResource(190);
    lockResource(191);
    lockResource(88);
    syncResources();
    loadConfig();
    cursorPos[1] = 0;
    if (tier != 4)
    {
      statusText = getString(12713996);
      loadSchedule();
    }
    else
    {
      statusText = getString(12714040);
    }
    int entry = 0;
    // The season is over when the round count reaches the configured total. Each menuLabels size
    // below must equal the number of entries written after it.
    if (ballCount >= seasonDays)
    {
      int labelPos = 0;
      int labelTotal = tier == 4 ? 6 : 9;
      userGamePlayed = 0;
      if (tier >= 3)
      {
        userInPlayoffs = 0;
        loadPlayoffBracket();
        if (playoffRound <= 2)
        {
          buildRosterIndex();
          int openIndex = 0;
          while (openIndex < cellCount)
          {
            if ((playoffBracket[playoffRound][openMatches[openIndex]][0][0] != actionIndex) && (playoffBracket[playoffRound][openMatches[openIndex]][0][1] != actionIndex))
            {
              openIndex++;
            }
            else
            {
              if (playoffBracket[playoffRound][openMatches[openIndex]][seriesGame][2] == 1) {
                userGamePlayed = 1;
              }
              userInPlayoffs = 1;
              break;
            }
          }
        }
      }
      // Once the tournament is over, no leading entries remain, only the 3 or 6 fixed trailing
      // ones.
      if (playoffRound > 2)
      {
        menuLabels = new String[labelTotal - 3];
      }
      else if (userInPlayoffs == 0)
      {
        menuLabels = new String[labelTotal - 2];
        menuLabels[(labelPos++)] = getString(12713999);
      }
      else
      {
        int idShift = 0;
        int leadEnd = 3;
        // If the player's game is already played, two leading entries remain, offset by one
        // string.
        if ((tier >= 3) && (userGamePlayed == 1))
        {
          menuLabels = new String[labelTotal - 1];
          idShift = 1;
          leadEnd = 2;
        }
        else
        {
          if (playoffRound == 2)
          {
            // When the final has a side bonus, one leading entry is dropped, and the loop below
            // skips entry 1 to match.
            finalMatchPoint = computeSideBonus(playoffBracket[2][0]);
            if (finalMatchPoint > 0) {
              labelTotal--;
            }
          }
          menuLabels = new String[labelTotal];
          int saveSlot = 8;
          if (tier == 4) {
            saveSlot = 14;
          }
          if (hasSaveSlot(saveSlot))
          {
            menuLabels[(labelPos++)] = getString(12713997);
            entry = 1;
          }
        }
        for (; entry < leadEnd; entry++)
        {
          if (playoffRound == 2)
          {
            finalMatchPoint = computeSideBonus(playoffBracket[2][0]);
            if ((leadEnd == 3) && (finalMatchPoint > 0) && (entry == 1)) {
              continue;
            }
          }
          menuLabels[(labelPos++)] = getString(12713998 + entry + idShift);
        }
      }
      menuLabels[(labelPos++)] = (getString(12714026) + " " + getString(12714027));
      menuLabels[(labelPos++)] = getString(12714030);
      menuLabels[(labelPos++)] = getString(12714003);
      if (tier != 4)
      {
        menuLabels[(labelPos++)] = getString(12714028);
        menuLabels[(labelPos++)] = (getString(12714025) + " " + getString(12714002));
        menuLabels[labelPos] = getString(12714029);
        // Outside mode 3 the finished season builds the tournament and jumps straight to screen
        // 61, which skips the cursor reset.
        if (tier != 3)
        {
          buildBoard();
          playoffBracket = null;
          System.gc();
          needsRedraw = false;
          blinkCounter = -2;
          subState = 61;
          return;
        }
        loadPlayoffBracket();
      }
    }
    else
    {
      int idShift = 0;
      // The pair case shifts every string by one and never offers the saved-slot entry.
      if (hasPair())
      {
        menuLabels = new String[5];
        idShift = 1;
      }
      else
      {
        menuLabels = new String[6];
        if (hasSaveSlot(8))
        {
          menuLabels[0] = getString(12713997);
          entry = 1;
        }
      }
      for (; entry < menuLabels.length; entry++) {
        menuLabels[entry] = getString(12713998 + entry + idShift);
      }
    }
    if ((tier >= 3) && (playoffBracket == null)) {
      loadPlayoffBracket();
    }
    cursor[0] = 0;
    needsRedraw = false;
    setScreenMode(0);
    subState = 25;
  }

  
  private static void updateProgress()
  {
    graphics.setClip(0, 0, 176, 204);
    paintScreen(0);
    needsRedraw = true;
    drawBarGauge(102, 8, 12124187, false);
    System.gc();
    if (blinkCounter >= 0)
    {
      if (blinkCounter != 0)
      {
        if (blinkCounter == 8)
        {
          writeSaveRecord(10, halfInningRuns, halfInningRuns.length);
          // The counter is advanced here because this path returns before the shared increment.
          blinkCounter += 1;
          return;
        }
        if (blinkCounter == 9)
        {
          halfInningRuns = null;
          for (int i = 0; i < 8; i++) {
            unlockResource(89 + playoffTeams[i]);
          }
          syncResources();
          subState = 45;
          return;
        }
      }
      else
      {
        // Step 0 reads the record and then falls through to fill entry 0, while steps 1 to 7 only
        // fill entries.
        halfInningRuns = readSaveRecord(10);
      }
      initPitcherStamina(halfInningRuns, blinkCounter, playoffTeams[blinkCounter]);
    }
    else if (blinkCounter == -1)
    {
      for (int i = 0; i < 8; i++) {
        lockResource(89 + playoffTeams[i]);
      }
      syncResources();
    }
    blinkCounter += 1;
  }

  /**
   * Builds the match tables of both sides from their team entries: side s gets team cursorPos[s].
   * With withBench, or when no line-up survives, the line-ups and the bench lists are new as well;
   * otherwise lineups, currentPitchers, benchHitters and reliefPitchers are kept as they are.
   */
  private static void loadMatchTeams(boolean withBench)
  {
    boolean lineup = withBench || lineups == null || currentPitchers == null;
    unitStats = new short[40][29];
    playerStats = new short[18][27];
    indexTable = new short[40];
    batterStats = new short[40][11];
    pitchingStats = new short[18][10];
    // The two sides' pitcher season rows, read as seasonStats by the match screens.
    seasonStats = pitchingStats;
    labels = new String[40];
    labelTable = new String[2];
    textTable = new String[2];
    if (lineup)
    {
      lineups = new byte[2][9];
      currentPitchers = new byte[2];
      benchHitters = new byte[2][];
      reliefPitchers = new byte[2][];
    }
    for (int i = 0; i < 2; i++) {
      loadTeamEntry(true, cursorPos[i], i, lineup);
    }
    System.gc();
  }

  
  /**
   * Reads the entry of team (slot 89 + team) into side: unitStats rows side*20 to side*20+19,
   * playerStats rows side*9 to side*9+8 and indexTable. An entry is 20 batter rows of 17 values
   * (unitStats columns 0..16) and then 9 pitcher rows of 16 values (playerStats columns 0..15),
   * every value a little-endian short. Pitcher k is batter row 11 + k. With forMatch the names
   * and, from tier 2 on, the season rows of the team are loaded too. With lineup the side gets
   * its first line-up and its bench lists.
   */
  private static void loadTeamEntry(boolean forMatch, int team, int side, boolean lineup)
  {
    if ((unitStats == null) || (playerStats == null) || (indexTable == null))
    {
      unitStats = new short[40][29];
      playerStats = new short[18][27];
      indexTable = new short[40];
    }
    // A slot the caller already holds (-2) stays locked.
    boolean held = lockResource(89 + team) == -2;
    if (forMatch)
    {
      lockResource(58 + team);
      lockResource(88);
    }
    syncResources();
    byte[] data = (byte[])assets[(89 + team)];
    int pos = 0;
    for (int row = 0; row < 20; row++)
    {
      for (int col = 0; col < 17; col++)
      {
        unitStats[(side * 20 + row)][col] = ((short)((data[pos] & 0xFF) + ((data[(pos + 1)] & 0xFF) << 8)));
        pos += 2;
      }
    }
    for (int pitcher = 0; pitcher < 9; pitcher++)
    {
      int pitcherRow = side * 9 + pitcher;
      for (int col = 0; col < 16; col++)
      {
        playerStats[pitcherRow][col] = ((short)((data[pos] & 0xFF) + ((data[(pos + 1)] & 0xFF) << 8)));
        pos += 2;
      }
      // Column 16 is the pitcher's own unitStats row and column 25 the stamina left.
      playerStats[pitcherRow][16] = ((short)(side * 20 + 11 + pitcher));
      playerStats[pitcherRow][25] = ((short)(playerStats[pitcherRow][6] * 5));
    }
    if (!held)
    {
      unlockResource(89 + team);
      syncResources();
    }
    if (forMatch)
    {
      for (int row = 0; row < 20; row++) {
        labels[(side * 20 + row)] = getString((58 + team << 16) + row);
      }
      // Slot 88 holds the 30 full team names and then the 30 short ones.
      labelTable[side] = getString(5767168 + team);
      textTable[side] = getString(5767168 + 30 + team);
      for (int pitcher = 0; pitcher < 9; pitcher++) {
        pitchingStats[(side * 9 + pitcher)][8] = playerStats[(side * 9 + pitcher)][25];
      }
      // The season rows come from the same record and block that savePageStates and saveSlots
      // add to; they also set the stamina left (column 25) of the side's pitchers.
      if (tier == 2)
      {
        loadStatsBlocks(9, 0, 1, side * 20, team, side);
      }
      else if ((tier >= 3) && (playoffTeams != null))
      {
        for (int i = 0; i < playoffTeams.length; i++) {
          if (playoffTeams[i] == team)
          {
            loadStatsBlocks(tier == 4 ? 13 : 10, 0, 1, side * 20, i, side);
            break;
          }
        }
      }
    }
    // The batting rate in thousandths: hits (column 6) over at-bats (column 2).
    for (int row = side * 20; row < side * 20 + 20; row++) {
      indexTable[row] = ((short)(unitStats[row][2] == 0 ? 0 : unitStats[row][6] * 1000 / unitStats[row][2]));
    }
    if (lineup)
    {
      // The first eight rows bat in order and spot 8 is the starting pitcher. From tier 2 on the
      // starter is the team's next one in the rotation, as in initSymbols.
      int starter = 0;
      if ((tier >= 2) && (rotationTurn != null))
      {
        starter = rotationTurn[team];
        if ((team == actionIndex) && (userRotation != null) && (starter >= 0) && (starter < userRotation.length)) {
          starter = userRotation[starter];
        }
        if ((starter < 0) || (starter > 8)) {
          starter = 0;
        }
      }
      for (byte spot = 0; spot < 8; spot = (byte)(spot + 1)) {
        lineups[side][spot] = spot;
      }
      lineups[side][8] = ((byte)(11 + starter));
      currentPitchers[side] = ((byte)starter);
      // The bench: batter rows 8 to 10 and every pitcher row but the starter's.
      benchHitters[side] = new byte[] { 8, 9, 10 };
      reliefPitchers[side] = new byte[8];
      int reliefCount = 0;
      for (int pitcher = 0; pitcher < 9; pitcher++) {
        if (pitcher != starter) {
          reliefPitchers[side][(reliefCount++)] = ((byte)(11 + pitcher));
        }
      }
    }
  }

    /**
     * Scans all 15 pairings of round ballCount. Any entry with flag [2] == 1 that has playerTeam
     * on either side counts, so at most one match is needed.
     */
    private static boolean hasPair() {
        for (int pairing = 0; pairing < 15; ++pairing) {
            if (seasonSchedule[ballCount][pairing][2] == 1 && (seasonSchedule[ballCount][pairing][0] == actionIndex || seasonSchedule[ballCount][pairing][1] == actionIndex)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Maps the highlighted menu row to the next state. The row index is shifted by mode-dependent
     * offsets first, so the same row can lead to different states depending on mode and flags.
     */
    private static void handleAccept() {
        int nextState;
        GameScreen.paintScreen(65537);
        GameScreen.drawMenuPopup(15, 117, 145, 12, false, null);
        GameScreen.moveCursor(786472, 3146368);
        if ((keyState & 0x410040) != 0) {
            GameScreen.playEffect(7, false);
            if (tier == 2) {
                int row = cursor[0];
                if (GameScreen.hasPair()) {
                    ++row;
                }
                // finalMatchPoint is only recomputed when playoffRound == 2, because && short-circuits;
                // otherwise it keeps its previous value. The extra step applies only from row 1
                // onward and only with userInPlayoffs == 1.
                if (playoffRound == 2 && (finalMatchPoint = GameScreen.computeSideBonus(playoffBracket[2][0])) > 0 && row >= 1 && userInPlayoffs == 1) {
                    ++row;
                }
                // Shifted rows beyond 5 leave nextState unchanged.
                switch (row) {
                    case 0: {
                        nextState = 35;
                        break;
                    }
                    case 1: {
                        nextState = 43;
                        break;
                    }
                    case 2: {
                        nextState = 65;
                        break;
                    }
                    case 3: {
                        nextState = 37;
                        break;
                    }
                    case 4: {
                        nextState = 39;
                        break;
                    }
                    case 5: {
                        nextState = 41;
                        break;
                    }
                    default: {
                        return;
                    }
                }
                subState = (byte)nextState;
            } else {
                int row = cursor[0];
                if (tier >= 3) {
                    // Offsets for gameMode >= 3. Past stage 2, three rows are skipped. With
                    // userInPlayoffs == 0, row 0 becomes 1 and rows from 1 up gain 2 (1 -> 3). With any
                    // other userInPlayoffs, rows gain 1 only when extraFlag == 1.
                    if (playoffRound > 2) {
                        row += 3;
                    } else if (userInPlayoffs == 0 ? ++row >= 2 : userGamePlayed == 1) {
                        ++row;
                    }
                }
                if (playoffRound == 2 && (finalMatchPoint = GameScreen.computeSideBonus(playoffBracket[2][0])) > 0 && row >= 1 && userInPlayoffs == 1) {
                    ++row;
                }
                // Shifted rows beyond 8 fall through and leave nextState unchanged.
                switch (row) {
                    case 0: {
                        subState = 35;
                        return;
                    }
                    case 1: {
                        subState = 43;
                        return;
                    }
                    case 2: {
                        subState = 65;
                        return;
                    }
                    case 3: {
                        subState = 51;
                        return;
                    }
                    case 4: {
                        subState = 53;
                        return;
                    }
                    case 5: {
                        subState = 41;
                        return;
                    }
                    case 6: {
                        subState = 47;
                        return;
                    }
                    case 7: {
                        subState = 39;
                        return;
                    }
                    case 8: {
                        subState = 37;
                        return;
                    }
                }
            }
        } else if ((keyState & 0x8000) != 0) {
            GameScreen.playEffect(8, false);
            GameScreen.resetGameData(true);
            GameScreen.setStates(2, 1);
        }
    }

    /**
     * Finds playerTeam's opponent for the current round and decides which side each team takes.
     */
    private static void initRound() {
        int match = 0;
        statusText = GameScreen.getString(12714024);
        cursorPos[0] = (byte)actionIndex;
        if (tier == 2) {
            // When playerTeam is in column 0, the opponent comes from column 1 and sideIndex is 1;
            // when it is in column 1, the reverse. If no pairing matches, match ends at 15 and
            // cursorPos[1] keeps its old value.
            for (; match < 15; ++match) {
                if (seasonSchedule[ballCount][match][0] == actionIndex) {
                    cursorPos[1] = seasonSchedule[ballCount][match][1];
                    summaryShown = true;
                    activeTeam = 1;
                    break;
                }
                if (seasonSchedule[ballCount][match][1] != actionIndex) continue;
                cursorPos[1] = seasonSchedule[ballCount][match][0];
                summaryShown = false;
                activeTeam = 0;
                break;
            }
        } else {
            GameScreen.buildRosterIndex();
            finalMatchPoint = 0;
            if (playoffRound == 2) {
                finalMatchPoint = GameScreen.computeSideBonus(playoffBracket[2][0]);
            }
            for (; match < cellCount; ++match) {
                if (playoffBracket[playoffRound][openMatches[match]][seriesGame][0] == actionIndex) {
                    cursorPos[1] = playoffBracket[playoffRound][openMatches[match]][seriesGame][1];
                    summaryShown = true;
                    activeTeam = 1;
                    break;
                }
                if (playoffBracket[playoffRound][openMatches[match]][seriesGame][1] != actionIndex) continue;
                cursorPos[1] = playoffBracket[playoffRound][openMatches[match]][seriesGame][0];
                summaryShown = false;
                activeTeam = 0;
                break;
            }
            // Uses the loop index as left by the search, so this relies on a matching group being
            // found before cellCount.
            currentSeries = openMatches[match];
        }
        GameScreen.uniformIds[0] = GameScreen.teamUniformIds[actionIndex];
        GameScreen.uniformIds[1] = GameScreen.teamUniformIds[cursorPos[1]];
        // Only the entry at index sideIndex is offset by one; the other keeps its raw teamUniformIds
        // value.
        GameScreen.uniformIds[activeTeam == 0 ? 0 : 1] = (byte)(GameScreen.uniformIds[activeTeam == 0 ? 0 : 1] + 1);
        ballLimit = match;
        anchorY = activeTeam == 1 ? 0 : 1;
        bonusA = activeTeam;
        bonusB = anchorY;
        needsRedraw = false;
        GameScreen.resetGameData(false);
        blinkCounter = 0;
        GameScreen.applyTheme(-1);
        // Yields 14 when gameMode is 2 or 3 and slot 8 is saved, or when gameMode is 4 and slot 14
        // is saved. Every other case yields 13.
        subState = (tier != 2 && tier != 3 || !GameScreen.hasSaveSlot(8)) && (tier != 4 || !GameScreen.hasSaveSlot(14)) ? (byte)13 : (byte)14;
    }

    /**
     * Returns a 0..3 bit set. Bit 0 is set when the column holding playerTeam in series[0] (column 1
     * if series[0][1] matches, else column 0) counts exactly 3. Bit 1 is set for the other column. A
     * count above 3 sets neither bit.
     */
    private static int computeSideBonus(byte[][] series) {
        int clinched = 0;
        if (series[0][1] == actionIndex) {
            if (GameScreen.countWonMatchups(series, 1) == 3) {
                clinched = 1;
            }
            if (GameScreen.countWonMatchups(series, 0) == 3) {
                clinched |= 2;
            }
        } else {
            if (GameScreen.countWonMatchups(series, 0) == 3) {
                clinched = 1;
            }
            if (GameScreen.countWonMatchups(series, 1) == 3) {
                clinched |= 2;
            }
        }
        return clinched;
    }

    private static void initLineupRotationMenu() {
        GameScreen.lockResource(194);
        GameScreen.lockResource(185);
        GameScreen.syncResources();
        menuLabels = new String[2];
        statusText = GameScreen.getString(12714008);
        for (int i = 0; i < menuLabels.length; ++i) {
            // Menu labels use consecutive string ids starting at 12714009.
            menuLabels[i] = GameScreen.getString(12714009 + i);
        }
        cursor[0] = 0;
        needsRedraw = false;
        subState = 66;
    }

    private static void updateLineupRotationMenu() {
        int nextState;
        GameScreen.paintScreen(65537);
        GameScreen.drawMenuPopup(15, 102, 145, 12, false, null);
        GameScreen.moveCursor(786472, 3146368);
        if ((keyState & 0x410040) != 0) {
            GameScreen.playEffect(7, false);
            cursorPos[0] = (byte)actionIndex;
            // Row 0 leads to state 67; every other row leads to 69. Keys other than accept and
            // back leave nextState untouched.
            nextState = cursor[0] == 0 ? 67 : 69;
        } else if ((keyState & 0x8000) != 0) {
            System.gc();
            GameScreen.playEffect(8, false);
            needsRedraw = false;
            cursor[0] = 0;
            nextState = 24;
        } else {
            return;
        }
        subState = (byte)nextState;
    }

    private static void initBoard(boolean rotation) {
        GameScreen.lockResource(194);
        GameScreen.lockResource(185);
        GameScreen.lockResource(88);
        GameScreen.syncResources();
        // Stages get the true flag only when neither benchHitters nor reliefPitchers is loaded yet.
        GameScreen.loadMatchTeams(benchHitters == null && reliefPitchers == null);
        if (userLineup == null) {
            GameScreen.initSymbols();
        }
        statusText = GameScreen.getString(12714008);
        GameScreen.resetSelection();
        subState = rotation ? (byte)70 : 68;
        // Sets the row counts of the two columns. Rotation has 5 active slots and 4 spare ones,
        // matching freeSlots(). Lineup has 9 bench entries and 3 roster entries.
        if (rotation) {
            listBounds[0] = 5;
            listBounds[1] = 4;
        } else {
            listBounds[0] = 9;
            listBounds[1] = 3;
        }
    }

    private static void updateBoard(boolean rotation) {
        int rightLabel;
        boolean pitcherInfo;
        if (!needsRedraw) {
            GameScreen.paintScreen(131073);
            byte[] spares = rotation ? GameScreen.freeSlots() : null;
            int leftLabel = rotation ? GameScreen.drawPlayerList(7, 49, 80, userRotation, "ROTATION", true) : GameScreen.drawPlayerList(7, 50, 80, userLineup, "LINEUP", false);
            if (rotation) {
                rightLabel = GameScreen.drawSwapPanel(89, 49, 80, spares, 11);
                pitcherInfo = true;
            } else {
                rightLabel = GameScreen.drawSwapPanel(89, 50, 80, benchHitters[0], 0);
                pitcherInfo = false;
            }
            // One of leftLabel/rightLabel is -1, because only the focused column returns an index. max()
            // therefore picks the item under the focused cursor.
            GameScreen.drawUnitInfo(rotation ? 17 : 18, rotation ? 100 : 107, rotation ? 142 : 140, Math.max(leftLabel, rightLabel), pitcherInfo);
            GameScreen.drawTitle(181);
            needsRedraw = true;
        }
        GameScreen.handleScrollInput(rotation);
        if ((keyState & 0x410040) != 0) {
            byte[] spares = null;
            // freeSlots() returns a new array, so writes to it below are not kept. The free list
            // is rebuilt from userRotation on every call.
            if (rotation) {
                spares = GameScreen.freeSlots();
            }
            if (focusColumn == 1) {
                int pitcherSpot;
                if (rotation) {
                    byte sparePitcher = spares[cursor[1]];
                    spares[cursor[1]] = userRotation[pickedRow];
                    userRotation[pickedRow] = sparePitcher;
                    if ((pitcherSpot = GameScreen.fieldPositionOf(1)) >= 0) {
                        // The spare unit brought into rotation is stored with the label offset 11,
                        // in both lineups[0] and userLineup.
                        GameScreen.lineups[0][pitcherSpot] = (byte)(11 + sparePitcher);
                        userLineup[pitcherSpot] = GameScreen.lineups[0][pitcherSpot];
                    }
                } else {
                    boolean bl4;
                    // The value at userLineup[i + 9] follows the swap. It becomes 1 when the
                    // outgoing unit has stat[10] == 0 and either unit has stat[10] == 1. It
                    // becomes 0 when the outgoing unit's stat[10] is not 0 and either unit has
                    // stat[10] == 1. Otherwise it is unchanged.
                    boolean involvesPitcher = false;
                    bl4 = false;
                    if (unitStats[userLineup[pickedRow]][10] == 1) {
                        involvesPitcher = true;
                    } else if (unitStats[userLineup[pickedRow]][10] == 0) {
                        bl4 = true;
                    }
                    byte benchHitter = benchHitters[0][cursor[1]];
                    if (unitStats[benchHitter][10] == 1) {
                        involvesPitcher = true;
                    }
                    benchHitters[0][cursor[1]] = userLineup[pickedRow];
                    userLineup[pickedRow] = benchHitter;
                    if (bl4) {
                        if (involvesPitcher) {
                            userLineup[pickedRow + 9] = 1;
                        }
                    } else if (involvesPitcher) {
                        userLineup[pickedRow + 9] = 0;
                    }
                }
                listTops[1] = 0;
                listOffsets[1] = 0;
                cursor[1] = 0;
                cursor[0] = pickedRow;
                // Keeps the swapped row inside the two-row window. For example, with 9 rows and
                // pickedRow 8, scrollTop becomes 7 and the row on screen becomes 1.
                if (pickedRow < listTops[0] || pickedRow >= listTops[0] + Math.min(listBounds[0], 2)) {
                    listTops[0] = (short)Math.min(pickedRow, listBounds[0] - 2);
                }
                listOffsets[0] = (byte)(cursor[0] - listTops[0]);
                pickedRow = -1;
                focusColumn = 0;
            } else if (pickedRow != -1) {
                byte tmp;
                if (rotation) {
                    tmp = userRotation[pickedRow];
                    userRotation[pickedRow] = userRotation[cursor[0]];
                    userRotation[cursor[0]] = tmp;
                } else {
                    tmp = userLineup[pickedRow];
                    userLineup[pickedRow] = userLineup[cursor[0]];
                    userLineup[cursor[0]] = tmp;
                    // In lineup mode the entry 9 places further on travels with its unit, so the
                    // two halves of userLineup stay paired.
                    tmp = userLineup[pickedRow + 9];
                    userLineup[pickedRow + 9] = userLineup[cursor[0] + 9];
                    userLineup[cursor[0] + 9] = tmp;
                }
                pickedRow = -1;
            } else {
                pickedRow = cursor[0];
            }
            needsRedraw = false;
        } else if (tier >= 2 && (keyState & 0x8000) != 0) {
            System.gc();
            GameScreen.playEffect(8, false);
            GameScreen.saveConfig();
            needsRedraw = false;
            cursor[0] = 0;
            subState = 65;
        } else if ((keyState & 0x8000) != 0) {
            GameScreen.playEffect(8, false);
            GameScreen.unlockResource(194);
            GameScreen.setStates(topState, 72);
        }
    }

    // Collects the values 0..8 that are not among the first five rotation slots.
    private static byte[] freeSlots() {
        byte[] spares = new byte[4];
        int count = 0;
        for (int pitcher = 0; pitcher < 9; ++pitcher) {
            int rotationSlot;
            for (rotationSlot = 0; rotationSlot < 5 && userRotation[rotationSlot] != pitcher; ++rotationSlot) {
            }
            if (rotationSlot < 5) continue;
            spares[count++] = (byte)pitcher;
        }
        return spares;
    }

    /**
     * cursorRow is the row inside the visible window and scrollTop is the first visible item. The
     * window scrolls only when the row leaves the top and the cursor is not already at item 0.
     */
    private static void scrollUp() {
        if (--listOffsets[focusColumn] < 0) {
            if (cursor[focusColumn] > 0) {
                --listTops[focusColumn];
            }
            listOffsets[focusColumn] = 0;
        }
        if (--cursor[focusColumn] < 0) {
            cursor[focusColumn] = 0;
        }
        needsRedraw = false;
    }

    /**
     * The window height is the row limit capped by windowRows. For example, with 9 rows and a window of 2,
     * scrollTop stops at 7 and the cursor stops at 8.
     */
    private static void scrollDown(int windowRows) {
        int visibleRows = Math.min(listBounds[focusColumn], windowRows);
        if (++listOffsets[focusColumn] >= visibleRows) {
            if (listTops[focusColumn] < listBounds[focusColumn] - visibleRows) {
                ++listTops[focusColumn];
            }
            --listOffsets[focusColumn];
        }
        if (++cursor[focusColumn] >= listBounds[focusColumn]) {
            --cursor[focusColumn];
        }
        needsRedraw = false;
    }

    private static void handleScrollInput(boolean rotation) {
        if ((keyState & 0x40008) != 0) {
            GameScreen.scrollUp();
            return;
        }
        if ((keyState & 0x200200) != 0) {
            GameScreen.scrollDown(2);
            return;
        }
        // Focus moves between columns only while a left-hand item is selected. In lineup mode it
        // stays put when the selected unit has stat[10] == 1.
        if ((keyState & 0x1800A0) != 0 && pickedRow != -1) {
            boolean canSwitch = true;
            if (!rotation) {
                if (unitStats[userLineup[pickedRow]][10] == 1) {
                    canSwitch = false;
                }
            }
            if (canSwitch) {
                focusColumn = focusColumn == 0 ? 1 : 0;
                needsRedraw = false;
            }
        }
    }

    /**
     * Lists at most two players starting at scrollTop[0], joined with '|'. Rows are numbered from 1.
     * Returns the label index under the cursor only while the left column has focus, and -1
     * otherwise. The array must hold scrollTop[0] + 2 players when it is longer than two.
     */
    private static int drawPlayerList(int x, int y, int panelWidth, byte[] players, String title, boolean pitchers) {
        String nameText = "";
        String rightText = "";
        String rowNumbers = "";
        int cursorLabel = -1;
        int rowCount = 1;
        if (players != null) {
            rowCount = players.length;
            if (rowCount > 2) {
                rowCount = 2;
            }
            for (int i = listTops[0]; i < listTops[0] + rowCount; ++i) {
                rowNumbers = new StringBuffer().append(rowNumbers).append(i + 1).append(".|").toString();
                if (pitchers) {
                    // In state 28 with currentPitchers[0] == -1, names are left out and only the row numbers
                    // are drawn.
                    if (gameState != 28 || GameScreen.currentPitchers[0] != -1) {
                        nameText = new StringBuffer().append(nameText).append(labels[11 + players[i]]).toString();
                        rightText = new StringBuffer().append(rightText).append("P|").toString();
                        if (cursor[0] == i) {
                            cursorLabel = 11 + players[i];
                        }
                    }
                } else {
                    // The right-hand text shows one of three things. State 27 repeats
                    // currentPlayer's rank on every row. State 29 shows the card price. Otherwise
                    // it shows the rank stored 9 places after the item.
                    if (gameState == 27) {
                        rightText = new StringBuffer().append(rightText).append(GameScreen.getRankText(userLineup[battingSlots[0] + 9])).toString();
                    } else if (gameState == 29) {
                        rightText = new StringBuffer().append(rightText).append("(").append(GameScreen.runnerWithId(players[i]).currentBase).append("B)").toString();
                    } else {
                        rightText = new StringBuffer().append(rightText).append(GameScreen.getRankText(players[i + 9])).toString();
                    }
                    rightText = new StringBuffer().append(rightText).append("|").toString();
                    nameText = new StringBuffer().append(nameText).append(labels[players[i]]).toString();
                    if (cursor[0] == i) {
                        cursorLabel = players[i];
                    }
                }
                nameText = new StringBuffer().append(nameText).append("|").toString();
            }
        } else {
            nameText = GameScreen.getString(12189700);
        }
        // The height always allows at least two rows: 10 * 2 + 30 = 50, even for an empty list.
        int panelHeight = 10 * Math.max(rowCount, 2) + 30;
        GameScreen.drawLabeledSlot(graphics, x, y, panelWidth, panelHeight, 0, title, 1, true);
        if (focusColumn == 0) {
            GameScreen.drawSplitBar(graphics, x + 5, y + 10 * listOffsets[0] + 21, panelWidth - 10, 9);
        }
        // The selection highlight is drawn only while the selected item lies in the visible
        // window.
        if (pickedRow >= 0 && pickedRow - listTops[0] >= 0 && pickedRow - listTops[0] < rowCount) {
            int highlightRow = pickedRow - listTops[0];
            graphics.setColor(15777792);
            graphics.fillRect(x + 5, y + 10 * highlightRow + 21 - 1, panelWidth - 10, 10 + 1);
        }
        GameScreen.setTextMetrics(-2, 3, 10);
        if (gameState == 29) {
            GameScreen.drawText(nameText, x + 5, y + 21, 2, 0, graphics);
        } else {
            GameScreen.drawText(rowNumbers, 13, y + 21, 2, 0, graphics);
            GameScreen.drawText(nameText, 22, y + 21, 2, 0, graphics);
        }
        GameScreen.drawText(rightText, x + panelWidth - 5 - 3, y + 21, 2, 2, graphics);
        GameScreen.drawScrollArrows(x + (panelWidth >> 1) - 1, y, y + panelHeight, 0, 2, false, false);
        return focusColumn == 0 ? cursorLabel : -1;
    }

    private static int drawSwapPanel(int x, int y, int panelWidth, byte[] players, int labelOffset) {
        String nameText = GameScreen.getString(12189701);
        int rowCount = 1;
        int cursorLabel = -1;
        if (players != null) {
            nameText = "";
            rowCount = players.length;
            if (rowCount > 2) {
                rowCount = 2;
            }
            for (int i = listTops[1]; i < listTops[1] + rowCount; ++i) {
                StringBuffer stringBuffer = new StringBuffer().append(nameText).append(labels[labelOffset + players[i]]).append("|");
                nameText = stringBuffer.toString();
            }
        }
        rowCount = Math.max(rowCount, 2);
        int panelHeight = 10 * rowCount + 30;
        GameScreen.drawLabeledSlot(graphics, x, y, panelWidth, panelHeight, 0, GameScreen.getString(12189702), 1, true);
        // An empty right column, or focus on the left, forces focusColumn back to 0, so focus
        // cannot stay on an empty column.
        if (players != null && focusColumn == 1) {
            cursorLabel = labelOffset + players[cursor[1]];
            GameScreen.drawSplitBar(graphics, x + 5, y + 10 * listOffsets[1] + 21, panelWidth - 10, 9);
        } else {
            focusColumn = 0;
        }
        GameScreen.drawText(nameText, x + 5 + 1, y + 21, 2, 0, graphics);
        GameScreen.drawScrollArrows(x + (panelWidth >> 1) - 1, y, y + panelHeight, 1, 2, false, false);
        return cursorLabel;
    }

    private static void drawUnitInfo(int x, int y, int panelWidth, int unitId, boolean pitchers) {
        int statValue;
        int barValue;
        int textValue;
        // -1: no unit under the cursor (an empty pitcher slot beside an empty list).
        if (unitId < 0) {
            return;
        }
        if (pitchers) {
            int pitch = 0;
            graphics.setClip(x, y, panelWidth, 80);
            GameScreen.drawLabeledSlot(graphics, x, y, panelWidth, 80, 0, labels[unitId], 0, false);
            // Rotation labels are offset by 11, so this turns the label index back into a unit
            // index.
            unitId -= 11;
            if (gameState == 28 && GameScreen.currentPitchers[0] == unitId) {
                statValue = playerStats[pitcherStatsRow][25];
            } else {
                // The current value comes from slot 25 of pitcherStatsRow for the unit in currentPitchers[0]
                // during state 28. Below gameMode 2 it is the full value 5 * stat[6]; otherwise it
                // is pitchingStats[8]. The bar value is 2/5 of it, e.g. 50 -> 20.
                statValue = tier <= 1 ? 5 * playerStats[unitId][6] : pitchingStats[unitId][8];
            }
            textValue = statValue;
            barValue = statValue * 2 / 5;
            GameScreen.drawPlayerStats(unitId, x + panelWidth - 5, y + 7, false, true);
            y += 21;
            for (int row = 0; row < 5; ++row) {
                if (row == 0) {
                    GameScreen.drawText(GameScreen.getString(12189706), x + 6, y, 2, 0, graphics);
                    GameScreen.drawValueBar(x + 55, y, 41, 8, barValue);
                    String valueText = new StringBuffer().append("").append(textValue).toString();
                    valueText = new StringBuffer().append(valueText).append(" / ").append(5 * playerStats[unitId][6]).toString();
                    GameScreen.drawText(valueText, x + 99, y, 2, 0, graphics);
                } else if ((pitch = GameScreen.findLaneIndex(row, unitId)) != 8) {
                    GameScreen.drawText(GameScreen.getString(12189707 + pitch), x + 6, y, 2, 0, graphics);
                    statValue = playerStats[unitId][7 + pitch];
                    // Bars use twice the stat and the text shows five times it, e.g. stat 7 -> bar
                    // 14 and "35".
                    GameScreen.drawValueBar(x + 55, y, 41, 8, statValue << 1);
                    statValue = playerStats[unitId][7 + pitch];
                    String valueText = new StringBuffer().append("").append(statValue * 5).toString();
                    GameScreen.drawText(valueText, x + 99, y, 2, 0, graphics);
                }
                y += 10;
            }
        } else {
            String heading = new StringBuffer().append(labels[unitId]).append("  -  ").toString();
            StringBuffer stringBuffer = new StringBuffer().append(heading);
            // The title suffix depends only on whether unitStats[unitId][15] is 0.
            String text = unitStats[unitId][15] == 0 ? GameScreen.getString(12517408) : GameScreen.getString(12517407);
            heading = stringBuffer.append(text).toString();
            int n11 = 0;
            graphics.setClip(x, y, panelWidth, 70);
            GameScreen.drawLabeledSlot(graphics, x, y, panelWidth, 70, 0, heading, 0, false);
            GameScreen.drawText(GameScreen.getString(12517409), x + 99, y + 7, 2, 0, graphics);
            y += 21;
            for (int line = 0; line < 4; ++line) {
                GameScreen.drawText(GameScreen.getString(12517403 + line), x + 8, y, 2, 0, graphics);
                GameScreen.drawValueBar(x + 55, y, 41, 8, unitStats[unitId][11 + line] << 1);
                textValue = unitStats[unitId][11 + line];
                text = new StringBuffer().append("").append(textValue * 5).toString();
                GameScreen.drawText(text, x + 99, y, 2, 0, graphics);
                y += 10;
            }
        }
    }

    private static void drawScrollArrows(int x, int top, int bottom, int list, int visibleRows, boolean showAlways, boolean clearBehind) {
        // Clears any panel clip so the arrows can sit on the panel edges; the clip is reset again
        // afterwards.
        graphics.setClip(0, 0, 176, 204);
        graphics.setColor(0xFFFFFF);
        if (showAlways || listTops[list] > 0) {
            if (clearBehind) {
                graphics.setClip(x - 4, top - 1, 10, 8);
                // With clearBehind, the background under the arrow is repainted first so an old arrow
                // frame is wiped. Anchor 20 is TOP | LEFT.
                graphics.drawImage(backgroundImage, 0, 0, 20);
            }
            sprites[7].drawModule(graphics, 10, x - 4, top, 8);
        }
        // The down arrow shows while rows remain below a window of visibleRows items.
        if (showAlways || listTops[list] < listBounds[list] - visibleRows) {
            if (clearBehind) {
                graphics.setClip(x - 4, bottom - 7, 10, 8);
                graphics.drawImage(backgroundImage, 0, 0, 20);
            }
            sprites[7].drawModule(graphics, 10, x - 4, bottom - 6, 4);
        }
        graphics.setClip(0, 0, 176, 204);
    }

    private static void drawTitle(int y) {
        String titleText;
        if (focusColumn == 0) {
            // The second prompt appears only in board states 68/70 while an item is selected.
            int promptId = subState != 68 && subState != 70 || pickedRow < 0 ? 12517392 : 12517393;
            titleText = GameScreen.getString(promptId);
        } else {
            titleText = GameScreen.getString(12517394);
        }
        GameScreen.drawText(titleText, 88, y, 2, 1, graphics);
    }

    private static void initCursorPage() {
        statusText = GameScreen.getString(12713986);
        listTops[0] = 0;
        // The cursor starts on the current round unless ballCount has reached seasonDays.
        cursor[0] = ballCount >= seasonDays ? 0 : ballCount;
        listBounds[0] = 15;
        needsRedraw = false;
        subState = 38;
    }

    private static void handleMenuInput() {
        if (!needsRedraw) {
            GameScreen.paintScreen(1);
            GameScreen.drawPlayerInfo();
            needsRedraw = true;
        }
        // cursor[0] is zero-based; the label shows it one-based.
        GameScreen.drawLabel(88, 55, cursor[0] + 1, true);
        if ((keyState & 0x80020) != 0) {
            // Left and right wrap around the seasonDays entries. scrollTop resets only when the
            // move does not wrap.
            if (--cursor[0] < 0) {
                cursor[0] = seasonDays - 1;
            } else {
                listTops[0] = 0;
            }
            needsRedraw = false;
        } else if ((keyState & 0x100080) != 0) {
            if (++cursor[0] >= seasonDays) {
                cursor[0] = 0;
            } else {
                listTops[0] = 0;
            }
            needsRedraw = false;
        } else if ((keyState & 0x200200) != 0) {
            // Vertical scrolling is clamped to 0..6.
            if (++listTops[0] > 6) {
                --listTops[0];
            }
            needsRedraw = false;
        } else if ((keyState & 0x40008) != 0) {
            if (--listTops[0] < 0) {
                listTops[0] = 0;
            }
            needsRedraw = false;
        } else if ((keyState & 0x8000) != 0) {
            GameScreen.playEffect(8, false);
            System.gc();
            needsRedraw = false;
            cursor[0] = 0;
            subState = 24;
        }
    }

    private static void drawLabel(int x, int y, int day, boolean withArrows) {
        String dateText = GameScreen.formatInningLabel(day);
        if (withArrows) {
            // The arrows are drawn one pixel lower, before the label text itself.
            GameScreen.drawArrowedText(dateText, x, y + 1, 4, -1, true, true, true, false);
        }
        GameScreen.drawText(dateText, x, y, 2, 1, graphics);
    }

// Selected entry of each option row
// Group of each team; compared with the selected option rows
// Indexes of the board groups that are still to be played

private static void drawPlayerInfo() {
    String rows[] = {"", "", ""};
    // Nine rows are read from scrollTop[0], so the level needs at least scrollTop[0]+9 rows.
    for (int row = scrollTop[0]; row < scrollTop[0] + 9; row++) {
        rows = appendPlayerLine(seasonSchedule[cursor[0]][row], rows);
    }

    drawSlot(graphics, 15, 68, 145, 115, 0, true);
    resetTextMetrics();
    // The side columns sit 4 pixels outside half the width of the middle column, so they frame it
    // on both sides.
    int offset = (measureText(rows[1]) >> 1) + 4;
    drawTextAligned(rows[1], 88, 76, 2, 1, false);
    drawTextAligned(rows[0], 88 - offset, 76, 2, 2, false);
    drawTextAligned(rows[2], 88 + offset, 76, 2, 0, false);
    drawScrollArrows(88, 68, 183, 0, 9, false, false);
}

private static void initMainMenu() {
    lockResource(184);
    syncResources();
    statusText = getString(12714030);
    menuLabels = new String[3];
    menuLabels[0] = getString(12713992);
    menuLabels[1] = getString(12713993);
    menuLabels[2] = getString(12713994);

    cursor[0] = 0;
    needsRedraw = false;
    subState = 54;
}

private static void drawGridBox(int x, int y, int width, int height, int cells) {
    graphics.setColor(10040064);
    graphics.setClip(0, 0, 176, 204);
    graphics.drawRect(x, y, width, height);
    // The width is expected to divide evenly by cells. Only cells-1 inner lines are drawn because
    // the outer rectangle supplies the edges.
    int cellWidth = width / cells;
    int halfHeight = height >> 1;
    int offset = 0;
    for (int col = 1; col < cells; col++) {
        offset += cellWidth;
        graphics.drawLine(x + offset, y, x + offset, y + height);
    }
    graphics.drawLine(x, y + halfHeight, x + width, y + halfHeight);
}

private static void drawPlayerGrid() {
    if (!needsRedraw) {
        paintScreen(1);
        drawText(menuLabels[cursor[0]], 88, 52, 2, 1, graphics);
        drawArrowedText(menuLabels[cursor[0]], 88, 53, 4, -1, true, false, true, false);
        setTextMetrics(-2, 3, 12);
        int columnGap = 0;
        int rowGap = 0;
        int left = 25;
        int cells = 7;
        if (cursor[0] == 0) {
            columnGap = 87;
            rowGap = 60;
            left = 5;
            cells = 5;
        } else if (cursor[0] == 1) {
            columnGap = 88;
            rowGap = 60;
        }
        if (cursor[0] < 2) {
            drawText(new StringBuffer().append(getString(12058628)).append(" ").append(getString(12058630)).toString(), 88, 70, 2, 1, graphics);
            drawText((new StringBuffer()).append(getString(12058629)).append(" ").append(getString(12058630)).toString(), 88, 70 + rowGap, 2, 1, graphics);
        }
        if (cursor[0] == 2) {
            drawText(getString(12713994), 88, 70, 2, 1, graphics);
        }
        int group;
        int groupCount = playoffBracket[cursor[0]].length;
        for (group = 0; group < groupCount; group++) {
            int dx = 0;
            int dy = (group & 1) * rowGap;
            // Mode 0 lays its groups out two per row. The other modes alternate groups between the
            // two row positions only.
            if (cursor[0] == 0) {
                dx = (group & 1) * columnGap;
                dy = (group >> 1) * rowGap;
            }
            // Width is cells*12, so each cell is 12 pixels wide and lines up with the 12-pixel
            // step of dx.
            drawGridBox(left + 20 + dx, 82 + dy, cells * 12, 24, cells);
            byte teamA = playoffBracket[cursor[0]][group][0][0];
            byte teamB = playoffBracket[cursor[0]][group][0][1];
            int nameX = dx;
            for (int match = 0; match < playoffBracket[cursor[0]][group].length; match++) {
                // Matches that are unplayed, or played but still 0-0, leave their cell empty.
                if (playoffBracket[cursor[0]][group][match][2] != 1 || playoffBracket[cursor[0]][group][match][3] == 0 && playoffBracket[cursor[0]][group][match][4] == 0) {
                    continue;
                }
                // Scores are always shown from the group's first team's side, so they are swapped
                // when the match lists the teams the other way round.
                if (teamA == playoffBracket[cursor[0]][group][match][0]) {
                    drawTextAligned((new StringBuffer()).append(playoffBracket[cursor[0]][group][match][3]).append("|").append(playoffBracket[cursor[0]][group][match][4]).toString(),
                            left + 26 + dx, 84 + dy, 2, 1, false);
                } else {
                    drawTextAligned((new StringBuffer()).append(playoffBracket[cursor[0]][group][match][4]).append("|").append(playoffBracket[cursor[0]][group][match][3]).toString(),
                            left + 26 + dx, 84 + dy, 2, 1, false);
                }
                dx += 12;
            }

            String teamNames = "";
            // A group whose first match pairs team 0 with team 0 is shown as "?|?".
            if (playoffBracket[cursor[0]][group][0][0] == 0 && playoffBracket[cursor[0]][group][0][1] == 0) {
                teamNames = "?|?";
            } else {
                teamNames = "";
                if (teamA == actionIndex) {
                    teamNames = "^";
                }
                teamNames = new StringBuffer().append(teamNames).append(getString(5767198 + teamA)).append("|").toString();
                if (teamB == actionIndex) {
                    teamNames = new StringBuffer().append(teamNames).append("^").toString();
                }
                teamNames = new StringBuffer().append(teamNames).append(getString(5767198 + teamB)).toString();
            }
            drawTextAligned(teamNames, left + 18 + nameX, 84 + dy, 2, 2, false);
        }

        resetTextMetrics();
        needsRedraw = true;
    }
    // While this screen is open, any key in this mask forces a full redraw.
    moveCursor(786472, 3146368);
    if ((keyState & 0x3c02a8) != 0) {
        needsRedraw = false;
    }
    if ((keyState & 0x8000) != 0) {
        unlockResource(184);
        playEffect(8, false);
        cursor[0] = 0;
        needsRedraw = false;
        subState = 24;
    }
}

private static String[] appendPlayerLine(byte[] match, String lines[]) {
    // The three columns grow by one line each. The "|" after each line acts as the line break, and
    // the leading "^" or "~" marks whether the user's team plays.
    byte teamA = match[0];
    byte teamB = match[1];
    if (teamA == actionIndex || teamB == actionIndex) {
        lines[0] = new StringBuffer().append(lines[0]).append("^").toString();
        lines[1] = new StringBuffer().append(lines[1]).append("^").toString();
        lines[2] = new StringBuffer().append(lines[2]).append("^").toString();
    } else {
        lines[0] = new StringBuffer().append(lines[0]).append("~").toString();
        lines[1] = new StringBuffer().append(lines[1]).append("~").toString();
        lines[2] = new StringBuffer().append(lines[2]).append("~").toString();
    }
    lines[0] = new StringBuffer().append(lines[0]).append(getString(5767198 + teamA)).toString();
    // Scores are added only when the played flag is exactly 1.
    if (match[2] == 1) {
        lines[0] = (new StringBuffer()).append(lines[0]).append(" (").append(match[3]).append(")").toString();
    }
    lines[1] = new StringBuffer().append(lines[1]).append(getString(12189704)).toString();
    lines[2] = new StringBuffer().append(lines[2]).append(getString(5767198 + teamB)).toString();
    if (match[2] == 1) {
        lines[2] = new StringBuffer().append(lines[2]).append(" (").append(match[4]).append(")").toString();
    }
    lines[0] = new StringBuffer().append(lines[0]).append("|").toString();
    lines[1] = new StringBuffer().append(lines[1]).append("|").toString();
    lines[2] = new StringBuffer().append(lines[2]).append("|").toString();
    return lines;
}

private static void initStandingsScreen() {
    lockResource(184);
    syncResources();
    statusText = getString(12714002);
    if (tier == 3) {
        statusText = (new StringBuffer()).append(getString(12714025)).append(" ").append(statusText).toString();
    }
    selectedOptions = new byte[2];
    menuOptions = new String[2][];
    menuOptions[0] = new String[2];
    menuOptions[1] = new String[3];
    menuOptions[0][0] = new StringBuffer().append(getString(12058628)).append(" ").append(getString(12058630)).toString();
    menuOptions[0][1] = new StringBuffer().append(getString(12058629)).append(" ").append(getString(12058630)).toString();
    for (int key = 12058625; key < 12058628; key++) {
        menuOptions[1][key - 12058625] = new StringBuffer().append(getString(key)).append(" ").append(getString(12058624)).toString();
    }

    // The flag is raised only around this call and is lowered again straight after.
    ascending = true;
    prepareOrder(3);
    ascending = false;
    cursor[0] = 0;
    needsRedraw = false;
    subState = 40;
}

private static void updateStandingsScreen() {
    if (!needsRedraw) {
        paintScreen(1);
        drawStandingsScreen();
        needsRedraw = true;
    }
    drawArrowedText(menuOptions[cursor[0]][selectedOptions[cursor[0]]], 88, 59 + cursor[0] * 11, 4, -1, true, true, true, true);
    if ((keyState & 0x80020) != 0) {
        // Each key moves one step and returns, so only one input is handled per frame. Both the
        // choice and the row wrap around at the ends.
        if (--selectedOptions[cursor[0]] < 0) {
            selectedOptions[cursor[0]] = (byte) (menuOptions[cursor[0]].length - 1);
        }
        needsRedraw = false;
        return;
    }
    if ((keyState & 0x100080) != 0) {
        if (++selectedOptions[cursor[0]] >= menuOptions[cursor[0]].length) {
            selectedOptions[cursor[0]] = 0;
        }
        needsRedraw = false;
        return;
    }
    if ((keyState & 0x40008) != 0) {
        if (--cursor[0] < 0) {
            cursor[0] = menuOptions.length - 1;
        }
        needsRedraw = false;
        return;
    }
    if ((keyState & 0x200200) != 0) {
        if (++cursor[0] >= menuOptions.length) {
            cursor[0] = 0;
        }
        needsRedraw = false;
        return;
    }
    if ((keyState & 0x8000) != 0) {
        // The tables are released before the resource is unlocked and the resources are reloaded.
        selectedOptions = null;
        menuOptions = (String[][]) null;
        cheatRows = (byte[][]) null;
        teamStandings = (short[][]) null;
        sortOrder = null;
        sortKeys = null;
        unlockResource(184);
        syncResources();
        playEffect(8, false);
        cursor[0] = 0;
        needsRedraw = false;
        subState = 24;
    }
}

private static void drawStandingsScreen() {
    if (!needsRedraw) {
        switchScreen(16);
        drawSlot(graphics, 15, 50, 145, 38, 0, true);
        restorePreviousGraphics();
        drawBufferRegion(graphics, 15, 50, 145, 38, 0, 0);
    }
    for (int row = 0; row < menuOptions.length; row++) {
        if (row == cursor[0]) {
            drawSplitBar(graphics, 20, 50 + row * 11 + 8, 135, 9);
        }
        drawText(menuOptions[row][selectedOptions[row]], 88, 50 + row * 11 + 8, 2, 1, graphics);
    }

    String numberColumn = "";
    String nameColumn = "";
    String firstColumn = "";
    String secondColumn = "";
    String thirdColumn = "";
    String fourthColumn = "";
    int rowCount = 0;
    // sortOrder must hold at least 30 entries.
    for (int slot = 0; slot < 30; slot++) {
        // Row 0 has 2 entries and row 1 has 3, so choice0*3 + choice1 yields a group number from 0
        // to 5 that is compared with TEAM_DIVISION.
        if (selectedOptions[0] * 3 + selectedOptions[1] != TEAM_DIVISION[sortOrder[slot]]) {
            continue;
        }
        // The stored value counts halves in units of 128: the high part is the whole number and
        // any nonzero low 7 bits add ".5". For example, 387 = 3*128 + 3 shows as "3.5", and 0
        // shows as "-".
        fourthColumn = (teamStandings[sortOrder[slot]][3] == 0 ? new StringBuffer().append(fourthColumn).append("-") : new StringBuffer().append(fourthColumn).append(teamStandings[sortOrder[slot]][3] >> 7).append(".").append((teamStandings[sortOrder[slot]][3] & 0x7f) != 0 ? 5 : 0)).toString();
        fourthColumn = new StringBuffer().append(fourthColumn).append("|").toString();
        nameColumn = sortOrder[slot] == actionIndex ? new StringBuffer().append(nameColumn).append("^").toString() : new StringBuffer().append(nameColumn).append("~").toString();
        numberColumn = new StringBuffer().append(numberColumn).append(++rowCount).append(".|").toString();
        nameColumn = new StringBuffer().append(nameColumn).append(getString(5767198 + sortOrder[slot])).append("|").toString();
        firstColumn = new StringBuffer().append(firstColumn).append(teamStandings[sortOrder[slot]][0]).append("|").toString();
        secondColumn = new StringBuffer().append(secondColumn).append(teamStandings[sortOrder[slot]][1]).append("|").toString();
        thirdColumn = new StringBuffer().append(thirdColumn).append(".").append(teamStandings[sortOrder[slot]][2]).append("|").toString();
    }

    // The panel grows by 11 pixels for each listed row, plus 30 for the header and border.
    drawLabeledSlot(graphics, 15, 91, 145, 11 * rowCount + 30, 0, " ", 0, true);
    graphics.setClip(0, 0, 176, 204);
    drawText(getString(12714042), 65, 98, 2, 1, graphics);
    drawText(getString(12714043), 84, 98, 2, 1, graphics);
    drawText(getString(12714044), 100, 98, 2, 0, graphics);
    drawText(getString(12714045), 136, 98, 2, 1, graphics);
    drawText(numberColumn, 21, 112, 2, 0, graphics);
    drawText(nameColumn, 35, 112, 2, 0, graphics);
    drawTextAligned(firstColumn, 65, 112, 2, 1, false);
    drawTextAligned(secondColumn, 84, 112, 2, 1, false);
    drawText(thirdColumn, 100, 112, 2, 0, graphics);
    drawTextAligned(fourthColumn, 136, 112, 2, 1, false);
}

private static void initChoiceMenu() {
    lockResource(194);
    lockResource(185);
    syncResources();
    int firstKey = 12714004;
    if (tier == 3) {
        menuLabels = new String[4];
    } else {
        menuLabels = new String[2];
        if (tier == 4) {
            // This offset has to stay in step with the +2 shift in updateConfirmMenu.
            firstKey = 12714006;
        }
    }
    statusText = getString(12714003);
    for (int row = 0; row < menuLabels.length; row++) {
        menuLabels[row] = getString(firstKey + row);
    }
    cursor[0] = 0;
    needsRedraw = false;
    subState = 42;
}

private static void updateConfirmMenu() {
    paintScreen(65537);
    drawMenuPopup(15, 102, 145, 12, false, null);
    moveCursor(786472, 3146368);
    if ((keyState & 0x410040) != 0) {
        playEffect(7, false);
        int choice = cursor[0];
        if (tier == 4) {
            // Mode 4 lists only the two labels that start at key 12714006, so its cursor values 0
            // and 1 are shifted onto cases 2 and 3.
            choice += 2;
        }
        switch (choice) {
            case 0:
                subState = 26;
                break;

            case 1:
                subState = 29;
                break;

            case 2:
                subState = 33;
                break;

            case 3:
                subState = 31;
                break;
        }
        needsRedraw = false;
        blinkCounter = 1;
        return;
    }
    if ((keyState & 0x8000) != 0) {
        System.gc();
        playEffect(8, false);
        needsRedraw = false;
        cursor[0] = 0;
        subState = 24;
    }
}

private static void initRoster() {
    // In modes 3 and above, no board after index 2 is played, so the roster goes straight back to
    // screen 24.
    if (tier >= 3) {
        if (playoffRound > 2) {
            needsRedraw = false;
            subState = 24;
            return;
        }
        buildRosterIndex();
    } else {
        // The other modes always play 15 matches per round.
        cellCount = 15;
    }
    ballLimit = 0;
    currentSeries = 0;
    needsRedraw = false;
    GameScreen.playConfirmed = false;
    statusText = getString(12451890);
    subState = 44;
}

private static void drawRoster() {
    statusText = getString(12451890);
    paintScreen(0);
    drawLabel(88, 55, ballCount + 1, false);
    String rows[] = {"", "", ""};
    int row = 0;
    // At most the last 7 finished matches are listed. For example, matchIndex 10 shows rows 3 to
    // 9.
    if (ballLimit > 7) {
        row = ballLimit - 7;
    }
    for (; row < ballLimit; row++) {
        if (tier >= 3) {
            rows = appendPlayerLine(playoffBracket[playoffRound][openMatches[row]][seriesGame], rows);
        } else {
            rows = appendPlayerLine(seasonSchedule[ballCount][row], rows);
        }
    }
    // The stripe count includes one extra line for the status message.
    drawStripedTable(15, 66, 145, 11, (cellCount < 7 ? cellCount : 7) + 1);
    int offset = (measureText(rows[1]) >> 1) + 4;
    drawTextAligned(rows[1], 88, 68, 2, 1, false);
    drawTextAligned(rows[0], 88 - offset, 68, 2, 2, false);
    drawTextAligned(rows[2], 88 + offset, 68, 2, 0, false);
    int messageKey = 12714023;
    // After the loop, row equals matchIndex. The message goes on the line under the last listed
    // row, and that line is never lower than the 8th.
    int messageY = 68 + Math.min(7, row) * 11;
    // This is reached only when every match of the round has been handled.
    if (row == cellCount) {
        messageKey = 12714021;
        drawText(getString(12714022), 88, messageY + 11 + 2, 2, 1, graphics);
    } else {
        drawSoftKeys(1, true);
    }
    drawText(getString(messageKey), 88, messageY, 2, 1, graphics);
    needsRedraw = true;
}

private static void updateRoster() {
    if ((keyState & 0x8000) != 0) {
        simRunners = null;
        simPitcherFatigue = null;
    } else {
        if (!needsRedraw) {
            GameScreen.drawRoster();
            return;
        }
        if (ballLimit < cellCount) {
            if (tier >= 3) {
                currentSeries = openMatches[ballLimit];
                battingSlots = playoffBracket[playoffRound][openMatches[ballLimit]][seriesGame];
            } else {
                battingSlots = seasonSchedule[ballCount][ballLimit];
            }
            cursorPos[0] = battingSlots[0];
            cursorPos[1] = battingSlots[1];
            // Matches of the user's team ask first, unless the player already confirmed
            if (GameScreen.playConfirmed || (cursorPos[0] != actionIndex && cursorPos[1] != actionIndex)) {
                GameScreen.playConfirmed = false;
                // A played flag of 0 means the match still has to be played. Any other value just
                // advances to the next match.
                if (battingSlots[2] == 0) {
                    startSimulatedGame();
                    subState = 59;
                } else {
                    ballLimit++;
                }
            } else if (battingSlots[2] != 1) {
                bufferedKey = 0;
                subState = 58;
            } else {
                ballLimit++;
            }
            needsRedraw = false;
            return;
        }
        // Once every match is done, the screen waits for any key before finishing.
        if (ballLimit < cellCount || keyState == 0) {
            return;
        }
    }
    GameScreen.finishRoster();
}

private static void finishRoster() {
    unloadMatch(true);
    playEffect(7, false);
    // The config is saved only when advancing reports true.
    if (tier >= 3 ? GameScreen.advanceBoard() : advanceIfSolved()) {
        GameScreen.saveConfig();
    }
    needsRedraw = false;
    subState = 24;
}

private static void updateNameEntry() {
    paintScreen(0);
    confirmOpen = true;
    String question = battingSlots[2] == 0 ? getString(12714012) : new StringBuffer().append(getString(12714012)).append(getString(12714013)).toString();
    int answer;
    // A positive answer accepts and a negative one skips this match. Zero means the dialog is
    // still open, so the screen stays as it is and asks again on the next frame.
    if ((answer = GameScreen.showDialogText(getString(12713999), new StringBuffer().append(question).append("?").toString(), 116, 2)) > 0) {
        if (tier == 4) {
            clearSaveSlots(14, 14);
        } else {
            clearSaveSlots(8, 8);
        }
        // This makes updateRoster play the current match on its next pass instead of prompting
        // again.
        GameScreen.playConfirmed = true;
    } else if (answer < 0) {
        ballLimit++;
    } else {
        return;
    }
    needsRedraw = false;
    subState = 44;
}

private static void updateSaveDialog(boolean matchDone) {
    paintScreen(1);

    drawBracket(30, 96);
    if ((keyState & 0x8000) != 0) {
        simRunners = null;
        simPitcherFatigue = null;
        finishRoster();
    } else if (matchDone) {
        // The finish runs over two frames. The first frame shows the message, and the next one
        // closes the battle and moves to the next match.
        if (blinkCounter++ == 0) {
            drawText(getString(12189696), 88, 153, 2, 1, graphics);
        } else {
            finishSimulatedGame();
            ballLimit++;
            subState = 44;
        }
    } else if (simulateHalfInning()) {
        blinkCounter = 0;
        subState = 60;
    }
    needsRedraw = false;
}

private static void buildRosterIndex() {
    cellCount = 0;
    for (byte group = 0; group < playoffBracket[playoffRound].length; group++) {
        if (GameScreen.isGroupComplete(playoffBracket[playoffRound][group])) {
            // In a finished group, the current match's played flag is forced to 1. Open groups are
            // collected in openMatches, which needs room for every group of the board.
            playoffBracket[playoffRound][group][seriesGame][2] = 1;
        } else {
            openMatches[cellCount++] = group;
        }
    }

}

private static void initExitPrompt() {
    needsRedraw = false;
    statusText = getString(12714031);
    subState = 46;
}

private static int countMatchingPlayers() {
    int rank = 0;
    prepareOrder(2);
    // Rank counts the teams of the user's group in sortOrder order, up to and including the user's
    // team. If the user's team is not among the 30 slots, it counts the whole group.
    for (int slot = 0; slot < 30; slot++) {
        if (TEAM_DIVISION[sortOrder[slot]] != TEAM_DIVISION[actionIndex]) {
            continue;
        }
        rank++;
        if (sortOrder[slot] == actionIndex) {
            break;
        }
    }

    return rank;
}

private static void updateResultScreen() {
    if (!needsRedraw) {
        paintScreen(0x10000);
        if (userInPlayoffs == 1) {
            drawText(getString(12714032), 88, 52, 2, 1, graphics);
            drawTextAligned(getString(12714037), 88, 129, 2, 1, false);
        } else {
            drawTextAligned(getString(12714033), 88, 52, 2, 1, false);
            drawText(getString(12714036), 88, 129, 2, 1, graphics);
        }

        int rank = countMatchingPlayers();
        drawTextAligned((new StringBuffer()).append(getString(12714034)).append(" ").append(rank).append(ordinalSuffix(rank)).append("|").append(getString(12714035)).toString(),
                88, 85, 2, 1, false);
        needsRedraw = true;
        return;
    }
    // The index is -1 only until the picks are made. After that it is at least 0, so the search
    // runs once, on the frame after the first draw.
    if (bestPitcher == -1) {
        pickBestPlayers();
    }
    if ((keyState & 0x410040) != 0) {
        subState = 47;
    }
}

private static void pickBestPlayers() {
    loadSeasonStats(false);
    int bestScore = -9999;
    bestBatter = 0;
    for (int k = 0; k < 600; k++) {
        // Only entries whose first stat reaches half of seasonDays are considered.
        if (batterStats[k][0] < (seasonDays >> 1)) {
            continue;
        }
        // Ratio is in 1/128 units, and 45 is about 0.35. For example, 40 of 100 gives 5120/100 =
        // 51, which qualifies.
        int ratio = (batterStats[k][1] << 7) / batterStats[k][0];
        if (ratio < 45) {
            continue;
        }
        int score = indexTable[k] / 10 + (batterStats[k][6] << 2) + batterStats[k][7];
        if (score > bestScore) {
            bestScore = score;
            bestBatter = k;
        }
    }

    // Each inningsPerGame value needs a different multiple of seasonScale. For example, seasonDays 58 gives
    // seasonScale 2, so inningsPerGame 3 needs at least 28. For any other inningsPerGame nothing qualifies and the
    // index stays 0.
    int seasonScale = seasonDays / 29;
    int bestValue = -9999;
    bestPitcher = 0;
    for (int k = 0; k < 270; k++) {
        int played = pitchingStats[k][3];
        int value = 0;
        if ((inningsPerGame == 1 && played >= 9 * seasonScale) || (inningsPerGame == 3 && played >= 14 * seasonScale) || (inningsPerGame == 6 && played >= 18 * seasonScale) || (inningsPerGame == 9 && played >= 26 * seasonScale)) {
            if ((value = pitchingStats[k][3] + pitchingStats[k][6] + (pitchingStats[k][0] - pitchingStats[k][1]) * 15 - (pitchingStats[k][4] << 1)) > bestValue) {
                bestValue = value;
                bestPitcher = k;
            }
        }
    }

    // The stat tables are dropped once the picks are made, so anything that reads them later needs
    // them loaded again.
    indexTable = null;
    batterStats = (short[][]) null;
    pitchingStats = (short[][]) null;
    System.gc();
}

private static void initStartScreen(boolean useAltScreen) {
    byte mode = 48;
    // The alternate screen uses mode 50 with resource 212, and the normal one uses mode 48 with
    // resource 213.
    if (useAltScreen) {
        mode = 50;
        lockResource(212);
    } else {
        lockResource(213);
    }
    subState = mode;
    // Resources 58 to 88 are locked before a single syncResources call.
    for (int res = 58; res < 88; res++) {
        lockResource(res);
    }

    lockResource(88);
    syncResources();
    loadSeasonStats(false);
    statusText = getString(12714028);
    needsRedraw = false;
}

// Front-end state setter: mode 2 is the menus, mode 3 set-up, season, derby and the match.
static void setStates(int mode, int sub) {
    topState = (byte) mode;
    subState = (byte) sub;
}

// Runs, once per frame, the handler of the current (mode, sub-state).
void updateStates() {
    if (topState == 2) {
        switch (subState) {
            case 0:
                runStep();
                break;
            case 1:
                initGame();
                break;
            case 2:
                updateListMenu(4);
                break;
            case 3:
                initOptionsMenu();
                break;
            case 4:
                updateOptionsScreen();
                break;
            case 5:
                updateTransition();
                break;
            case 6:
                updateMenu3();
                break;
            case 7:
            case 9:
            case 55:
            case 62:
                resetState();
                break;
            case 8:
            case 10:
            case 56:
            case 63:
                updateListMenu(2);
                break;
            case 14:
            case 15:
            case 17:
            case 57:
            case 64:
                handleConfirmDialog();
                break;
            case 18:
                initAboutPages();
                break;
            case 19:
                updateAboutPages();
                break;
            case 20:
                loadHelpPages();
                break;
            case 21:
                updateHelpPages();
                break;
            case 71:
                handleExitPrompt();
                break;
        }
    } else if (topState == 3) {
        switch (subState) {
            case 8:
                initMatchSettings();
                break;
            case 9:
                updateMatchSettings();
                break;
            case 10:
                initTeamSelect();
                break;
            case 11:
                updateTeamSelect();
                break;
            case 13:
            case 14:
                processLoadStep();
                break;
            case 17:
            case 81:
                updateFrame();
                updateScreen();
                break;
            case 18:
                initSetupMenu();
                break;
            case 19:
                updateSetupMenu();
                break;
            case 20:
                initUserTeamSelect();
                break;
            case 21:
                updateUserTeamSelect();
                break;
            case 22:
                showResult();
                break;
            case 23:
                updateLoading();
                break;
            case 24:
                buildMenu();
                break;
            case 25:
                handleAccept();
                break;
            case 26:
                advanceLoadStep(false, false);
                break;
            case 29:
                advanceLoadStep(true, false);
                break;
            case 31:
                advanceLoadStep(true, true);
                break;
            case 33:
                advanceLoadStep(false, true);
                break;
            case 27:
                handleInput(false);
                break;
            case 28:
                handleInput(true);
                break;
            case 35:
                initRound();
                break;
            case 37:
                initCursorPage();
                break;
            case 38:
                handleMenuInput();
                break;
            case 39:
                initStandingsScreen();
                break;
            case 40:
                updateStandingsScreen();
                break;
            case 41:
                initChoiceMenu();
                break;
            case 42:
                updateConfirmMenu();
                break;
            case 43:
                initRoster();
                break;
            case 44:
                updateRoster();
                break;
            case 45:
                initExitPrompt();
                break;
            case 46:
                updateResultScreen();
                break;
            case 47:
                initStartScreen(false);
                break;
            case 48:
                updateSelectionScreen(false);
                break;
            case 49:
                initStartScreen(true);
                break;
            case 50:
                updateSelectionScreen(true);
                break;
            case 51:
                openBracketScreen();
                break;
            case 52:
                drawTitleMenu();
                break;
            case 53:
                initMainMenu();
                break;
            case 54:
                drawPlayerGrid();
                break;
            case 58:
                updateNameEntry();
                break;
            case 59:
                updateSaveDialog(false);
                break;
            case 60:
                updateSaveDialog(true);
                break;
            case 61:
                updateProgress();
                break;
            case 65:
                initLineupRotationMenu();
                break;
            case 66:
                updateLineupRotationMenu();
                break;
            case 67:
                initBoard(false);
                break;
            case 68:
                updateBoard(false);
                break;
            case 69:
                initBoard(true);
                break;
            case 70:
                updateBoard(true);
                break;
            case 72:
                enterMatchMenu();
                break;
            case 73:
                updateMatchMenu();
                break;
            case 74:
                updateSubstitutionMenu(-1);
                break;
            case 75:
                runLoadStep();
                break;
            case 76:
                paintPreviewSelect();
                break;
            case 80:
                runInitStep();
                break;
            case 82:
                startRound(false);
                break;
            case 83:
                startRound(true);
                break;
            case 84:
                initDerbyTeamList();
                break;
            case 85:
                updateDerbyTeamList();
                break;
        }
    }
}

    // Lineup slots credited with the win and the loss, per team

    private static void updateSelectionScreen(boolean batter) {
        if (!paused) {
            paintScreen((tier == 3) ? 65537 : 65536);
            graphics.setClip(0, 0, 176, 204);
            if (batter) {
                graphics.drawImage((Image) assets[212], 88, 110, 3);
                drawText(new StringBuffer().append("^").append(getString(12714039)).toString(), 88, 52, 2, 1, graphics);
                if (bestBatter != -1) {
                    // Batters are indexed 20 per team, so the quotient is the team and the
                    // remainder the roster slot.
                    int team = bestBatter / 20;
                    drawTextAligned(new StringBuffer().append(getString(bestBatter % 20 + (team + 58 << 16))).append(", ").append(getString(5767168 + team)).append("|").append(formatScore(bestBatter)).append(" ").append(batterStats[bestBatter][6]).append(" HR ").append(batterStats[bestBatter][7]).append(" RBI").toString(), 88, 162, 2, 1, false);
                }

            } else {
                graphics.drawImage((Image) assets[213], 88, 102, 3);
                drawText(new StringBuffer().append("^").append(getString(12714038)).toString(), 88, 52, 2, 1, graphics);
                if (bestPitcher != -1) {
                    // Pitchers are numbered 9 per team and sit at roster slots 11..19. For
                    // example, topPitcher 12 maps to team 1 and playerIndex 20 + 11 + 3 = 34.
                    int playerIndex = 20 * (bestPitcher / 9) + 11 + bestPitcher % 9;
                    int team = playerIndex / 20;
                    drawTextAligned(new StringBuffer().append(getString(playerIndex % 20 + (team + 58 << 16))).append(", ").append(getString(5767168 + team)).append("|").append(pitchingStats[bestPitcher][0]).append("-").append(pitchingStats[bestPitcher][1]).append(" ").append(formatDecimal(pitchingStats[bestPitcher][2], true)).append(" ERA|").append(pitchingStats[bestPitcher][3]).append(" IP ").append(pitchingStats[bestPitcher][6]).append(" K").toString(), 88, 142, 2, 1, false);
                }
            }
            paused = true;
        }
        byte nextMode;
        // On tier 3, leaving for mode 24 releases the screen assets. Going to 47 or 49 keeps them
        // loaded.
        if (tier == 3) {
            if ((!batter && (keyState & 0x8000) != 0) || (batter && (keyState & 0x410040) != 0)) {
                releaseScreenAssets();
                nextMode = 24;
            } else if (batter && (keyState & 0x8000) != 0) {
                playEffect(8, false);
                nextMode = 47;
            } else {
                if (batter || (keyState & 0x410040) == 0) {
                    return;
                }
                playEffect(7, false);
                nextMode = 49;
            }

        } else {
            if ((keyState & 0x410040) == 0) {
                return;
            }
            releaseScreenAssets();
            // The first pass over the batter screen promotes to tier 3 and saves that before
            // leaving.
            if (batter) {
                tier = 3;
                saveConfig();
                nextMode = 24;
            } else {
                nextMode = 49;
            }
        }
        subState = nextMode;
    }

    /**
     * Unlocks resources 58..88 and 212, 213 and drops the stat tables. Any screen reading
     * stageStats or pitchingStats afterwards needs them rebuilt first.
     */
    private static void releaseScreenAssets() {
        playEffect(7, false);
        int i = 58;
        while (i < 88) {
            unlockResource(i);
            i++;
        }
        unlockResource(88);
        indexTable = null;
        batterStats = pitchingStats = null;
        unlockResource(212);
        unlockResource(213);
        syncResources();
    }

    /**
     * Image 211 is needed only when the final is shown, that is, with wavSoundId above 2.
     */
    private static void openBracketScreen() {
        if (playoffRound > 2) {
            lockResource(211);
            syncResources();
        }
        paused = false;
        subState = 52;
    }

    private static void drawTitleMenu() {
        if (!paused) {
            paintScreen(1);
            drawTickedFrame(10, 55, 30, 18, 8);
            drawRosterList();
            paused = true;
        }

        // Resource 211 is unlocked on leaving, whether or not it was locked.
        if ((keyState & 0x8000) != 0) {
            unlockResource(211);
            syncResources();
            playEffect(8, false);
            subState = 24;
        }
    }

    private static void drawRosterList() {
        String str;
        String winnerMark;
        int roundY = 44;
        int rowSpacing = 18;
        for (int bracketRound = 0; bracketRound <= 3; bracketRound++) {
            // The offset grows cumulatively, so rounds start at y 44, 53, 71 and 98.
            roundY += bracketRound * 9;
            int columnX = 10 + bracketRound * 30 + ((bracketRound > 0) ? 2 : 0);
            if (bracketRound == 3) {
                // The final is drawn only when wavSoundId is exactly 3, while earlier rounds
                // show once wavSoundId reaches them. Image 211 is locked by openBracketScreen
                // only in that case.
                if (bracketRound == playoffRound) {
                    winnerMark = "";
                    // The final's winner is the first team if it has 4 wins, otherwise the second.
                    byte champion = playoffBracket[2][0][0][(countWonMatchups(playoffBracket[2][0], 0) == 4) ? 0 : 1];
                    if (champion == actionIndex) {
                        winnerMark = "^";
                    }

                    drawText(new StringBuffer().append(winnerMark).append(getString(5767198 + champion)).toString(), columnX, roundY + 9, 2, 0, graphics);
                    graphics.setClip(0, 0, 176, 204);
                    graphics.drawImage((Image) assets[211], 172, roundY + 9 + 11, 10);
                }

            } else {
                // Row spacing doubles each round (18, 36, 72), so each row lines up between the
                // two rows it comes from.
                setTextMetrics(-2, 3, rowSpacing);
                rowSpacing += rowSpacing;
                for (int match = 0; match < playoffBracket[bracketRound].length; match++) {
                    if (bracketRound <= playoffRound) {
                        str = "";
                        String firstMark = "";
                        if (playoffBracket[bracketRound][match][0][0] == actionIndex) {
                            firstMark = "^";
                        }

                        String teamNames = new StringBuffer().append(str).append(getString(5767198 + playoffBracket[bracketRound][match][0][0])).append("|").toString();
                        String winsText = new StringBuffer().append(firstMark).append(countWonMatchups(playoffBracket[bracketRound][match], 0)).append("|").toString();
                        winsText = new StringBuffer().append(winsText).append((playoffBracket[bracketRound][match][0][1] == actionIndex) ? "^" : "~").toString();

                        teamNames = new StringBuffer().append(teamNames).append(getString(5767198 + playoffBracket[bracketRound][match][0][1])).toString();
                        winsText = new StringBuffer().append(winsText).append(countWonMatchups(playoffBracket[bracketRound][match], 1)).toString();
                        drawText(teamNames, columnX, roundY + rowSpacing * match, 2, 0, graphics);
                        drawTextAligned(winsText, columnX + 30 - 2, roundY + rowSpacing * match, 2, 2, false);
                    }
                }

            }

        }

        resetTextMetrics();
    }

    /**
     * Draws a bracket: `ticks` horizontal lines `h` apart, a vertical joining each pair at the
     * right end, then recurses one column right with half the ticks, offset by h/2 at double
     * spacing. With ticks 8 and h 18 the calls go 8→4→2→1→0; the call with 0 only sets clip and
     * colour and stops.
     */
    private static void drawTickedFrame(int x, int y0, int w, int h, int ticks) {
        graphics.setClip(0, 0, 176, 204);
        graphics.setColor(10040064);
        if (ticks == 0) {
            return;
        }
        for (int ti = 0; ti < ticks; ti++) {
            graphics.drawLine(x, y0 + ti * h, x + w, y0 + ti * h);
        }
        int nd = ticks >> 1;
        for (int k = 0; k < nd; k++) {
            graphics.drawLine(x + w, y0 + (k << 1) * h, x + w, y0 + ((k << 1) + 1) * h);
        }

        drawTickedFrame(x + w, y0 + (h >> 1), w, h + h, nd);
    }

    /**
     * Counts games won by team series[0][which]. It scans rows in order and stops at the first row
     * whose column 2 is not 1. Columns 3 and 4 are the scores of the teams in columns 0 and 1, and
     * a tied game counts for neither.
     */
    private static int countWonMatchups(byte[][] series, int which) {
        int wins = 0;
        byte id = series[0][which];
        for (int game = 0; game < series.length && series[game][2] == 1; game++) {
            if (series[game][0] == id ? series[game][3] > series[game][4]
                    : series[game][1] == id && series[game][4] > series[game][3]) {
                wins++;
            }
        }

        return wins;
    }

    /**
     * Splits a running day count into six ranges of 31, 30, 31, 31 and 30 days, with the rest in
     * the last range. For example, 40 gives the second label followed by 9.
     */
    private static String formatInningLabel(int value) {
        String dateText = "";
        dateText = value < 32 ? new StringBuffer().append(dateText).append(getString(12714014)).append(value).toString()
                : value < 62 ? new StringBuffer().append(dateText).append(getString(12714015)).append(value - 31).toString()
                : value < 93 ? new StringBuffer().append(dateText).append(getString(12714016)).append(value - 61).toString()
                : value < 124 ? new StringBuffer().append(dateText).append(getString(12714017)).append(value - 92).toString()
                : value < 154 ? new StringBuffer().append(dateText).append(getString(12714018)).append(value - 123).toString()
                : new StringBuffer().append(dateText).append(getString(12714019)).append(value - 153).toString();

        return new StringBuffer().append(dateText).append(getString(12714020)).toString();
    }

    /**
     * Passing true also drops the per-season arrays. Resources 58..87 and 194 are unlocked in both
     * cases.
     */
    private static void resetGameData(boolean mode) {
        if (mode) {
            rotationTurn = null;
            userRotation = null;
            playoffTeams = null;
        }
        seasonSchedule = null;
        playoffBracket = null;
        unlockResource(194);
        for (int i = 0; i < 30; i++) {
            unlockResource(58 + i);
        }
        releaseResources();
        unloadMatch(true);
    }

    /**
     * Cycles the frame of the two teams in teamIds through 0..4.
     */
    private static void advanceAnimationFrames() {
        int i = 0;
        for (; i < 2; i++) {
            rotationTurn[cursorPos[i]]++;
            if (rotationTurn[cursorPos[i]] > 4) {
                rotationTurn[cursorPos[i]] = 0;
            }
        }

    }

    /**
     * Credits the lead for lineup slots `a` and `b`. A side's credited slots stay put while it
     * keeps leading and are reassigned when the lead changes hands. A tie clears all four entries.
     */
    private static void resolveSlotPair(int a, int b) {
        if (scores[a] > scores[b]) {
            if (winningPitcher[a] == -1 || winningPitcher[a] != lastWinningPitcher[a]) {
                winningPitcher[a] = currentPitchers[a];
                losingPitcher[a] = -1;
                winningPitcher[b] = -1;
                losingPitcher[b] = currentPitchers[b];
            }

        } else if (scores[a] < scores[b]) {
            if (losingPitcher[a] == -1 || losingPitcher[a] != lastLosingPitcher[a]) {
                winningPitcher[a] = -1;
                losingPitcher[a] = currentPitchers[a];
                winningPitcher[b] = currentPitchers[b];
                losingPitcher[b] = -1;
            }

        } else {
            winningPitcher[a] = -1;
            winningPitcher[b] = -1;
            losingPitcher[a] = -1;
            losingPitcher[b] = -1;
        }

        // Only indices 0 and 1 are copied, so callers are expected to pass the two team indices 0
        // and 1.
        for (int i = 0; i < 2; i++) {
            lastLosingPitcher[i] = losingPitcher[i];
            lastWinningPitcher[i] = winningPitcher[i];
        }
    }

    /**
     * `a` is taken as the winning side and `b` as the losing one. Rows of teamStats are team * 9 +
     * slot. Column 17 counts wins and column 18 losses. Column 24 goes to the starter when the win
     * goes to another slot. With no credited slot the current lineup slot is used, and slot -1 is
     * skipped.
     */
    private static void recordSlotStats(int a, int b) {
        if (winningPitcher[a] == -1) {
            if (currentPitchers[a] != -1) {
                playerStats[a * 9 + currentPitchers[a]][17]++;
            }

        } else {
            playerStats[a * 9 + winningPitcher[a]][17]++;
            if (lineups[a][8] - 11 != winningPitcher[a]) {
                playerStats[a * 9 + lineups[a][8] - 11][24]++;
            }

        }

        if (losingPitcher[b] == -1) {
            if (currentPitchers[b] == -1) {
                return;
            }
            playerStats[b * 9 + currentPitchers[b]][18]++;
        } else {
            playerStats[b * 9 + losingPitcher[b]][18]++;
        }

    }

    /**
     * One loading step per call, selected by blinkCounter, which is advanced at the end.
     * seedLabels must be allocated in step 2 before steps 4..11 fill it, written in step 12, and
     * released only in step 14.
     */
    private static void runLoadStep() {
        graphics.setClip(0, 0, 176, 204);
        paintScreen(0);
        paused = true;
        unlockResource(4);
        backdropSprite = null;
        unlockResource(3);
        backSprite = null;
        syncResources();
        Sprite.setCacheLimit(0, 0);
        drawBarGauge(102, 14, 12124187, false);
        System.gc();
        switch (blinkCounter) {
            case 0:
                userRotation = new byte[]{0, 1, 2, 3, 4};
                rotationTurn = new byte[30];
                break;
            case 1:
                resetCounters();
                seasonDays = 0;
                userInPlayoffs = 1;
                saveConfig();
                break;
            case 2:
                buildBoard();
                loadPlayoffBracket();
                halfInningRuns = new byte[4960];
                break;
            case 3: {
                int i = 0;
                for (; i < 8; i++) {
                    // These same eight resources are unlocked in step 14, so the two loops must
                    // stay in step.
                    lockResource(89 + playoffTeams[i]);
                }
                syncResources();
                break;
            }
            case 4:
            case 5:
            case 6:
            case 7:
            case 8:
            case 9:
            case 10:
            case 11: {
                // Steps 4..11 each load one of the eight team entries, index 0..7.
                int idx = blinkCounter - 4;
                initPitcherStamina(halfInningRuns, idx, playoffTeams[idx]);
                break;
            }
            case 12:
                writeSaveRecord(13, halfInningRuns, halfInningRuns.length);
                break;
            case 13:
                saveConfig();
                break;
            case 14: {
                halfInningRuns = null;
                int i = 0;
                for (; i < 8; i++) {
                    unlockResource(89 + playoffTeams[i]);
                }
                syncResources();
                subState = 24;
                break;
            }
        }
        blinkCounter++;
    }

    private static void resetCounters() {
        ballCount = 0;
        ballLimit = 0;
        playoffRound = 0;
        seriesGame = 0;
        currentSeries = 0;
    }

    /**
     * Insertion sort that moves sortOrder entries along with values, so sortOrder must be at least
     * as long as values. Equal elements keep their order because the loop stops on a difference of
     * zero. `ascending` picks the direction. Shorts are widened to int before subtracting, so the
     * difference cannot overflow.
     */
    private static void sortWithKeys(short[] values) {
        // An already ordered array returns without touching sortOrder.
        if (isSortedShorts(values)) {
            return;
        }

        int i = 1;
        for (; i < values.length; i++) {
            short current = values[i];
            short key = sortOrder[i];
            int j = i;
            for (; j > 0; j--) {
                short a = (ascending) ? current : values[j - 1];
                short b = (ascending) ? values[j - 1] : current;
                if (a - b >= 0) {
                    break;
                }
                values[j] = values[j - 1];
                sortOrder[j] = sortOrder[j - 1];
            }
            values[j] = current;
            sortOrder[j] = key;
        }

    }

    private static void sortIntsWithShorts(int[] values, short[] keys) {
        if (isSortedInts(values)) {
            return;
        }

        int i = 1;
        for (; i < values.length; i++) {
            int current = values[i];
            short key = keys[i];
            int j = i;
            for (; j > 0; j--) {
                int a = (ascending) ? current : values[j - 1];
                int b = (ascending) ? values[j - 1] : current;
                if (a - b >= 0) {
                    break;
                }
                values[j] = values[j - 1];
                keys[j] = keys[j - 1];
            }
            values[j] = current;
            keys[j] = key;
        }

    }

    /**
     * Uses the same comparison as the sort, so a true result means the sort would move nothing.
     */
    private static boolean isSortedShorts(short[] values) {
        int i = 1;
        for (; i < values.length; i++) {
            short a = (ascending) ? values[i] : values[i - 1];
            short b = (ascending) ? values[i - 1] : values[i];
            if (a - b < 0) {
                return false;
            }
        }

        return true;
    }

    private static boolean isSortedInts(int[] values) {
        int i = 1;
        for (; i < values.length; i++) {
            int a = (ascending) ? values[i] : values[i - 1];
            int b = (ascending) ? values[i - 1] : values[i];
            if (a - b < 0) {
                return false;
            }
        }

        return true;
    }

    /**
     * Writes the low byte first and returns the next free position. For example, 0x1234 at pos 0
     * stores 0x34, 0x12 and returns 2.
     */
    private static int writeShortLE(byte[] buffer, int pos, int value) {
        buffer[pos++] = (byte) (value & 0xFF);
        buffer[pos++] = (byte) (value >> 8 & 0xFF);
        return pos;
    }

    // Lookup table for the reflected CRC-32 polynomial
    private static void buildCrcTable() {
        if (crcTable != null) {
            return;
        }

        crcTable = new long[256];
        int n = 0;
        do {
            if (n >= 256) {
                break;
            }
            long c = n;
            int k = 0;
            for (; k < 8; k++) {
                c = (c & 1L) != 0L ? 0xedb88320L ^ c >> 1 : c >> 1;
            }

            crcTable[n] = c & -1L;
            n++;
        } while (true);
    }

    private static void computeTeamRatings() {
        awayTeam.angle = 0;
        pitcherHand = playerStats[pitcherStatsRow][15];

        playerStats[pitcherStatsRow][20]++;
        pitchWeights[0] = (byte) playerStats[pitcherStatsRow][7];
        pitchWeights[1] = (byte) playerStats[pitcherStatsRow][8];
        pitchWeights[2] = (byte) playerStats[pitcherStatsRow][9];
        pitchWeights[3] = (byte) playerStats[pitcherStatsRow][10];
        pitchWeights[4] = (byte) playerStats[pitcherStatsRow][11];
        pitchWeights[5] = (byte) playerStats[pitcherStatsRow][12];
        pitchWeights[6] = (byte) playerStats[pitcherStatsRow][13];
        pitchWeights[7] = (byte) playerStats[pitcherStatsRow][14];

        // The eight weights come from columns 7..14, truncated to byte. A zero total makes the
        // divisions below throw.
        int total = pitchWeights[0] + pitchWeights[1] + pitchWeights[2] + pitchWeights[3] + pitchWeights[4] + pitchWeights[5] + pitchWeights[6] + pitchWeights[7];

        // Integer division rounds each share down, so the eight percentages may sum to less than
        // 100. For example, weights 1,1,1 and five zeros give 33 each.
        pitchPercents[0] = (byte) (pitchWeights[0] * 100 / total);
        pitchPercents[1] = (byte) (pitchWeights[1] * 100 / total);
        pitchPercents[2] = (byte) (pitchWeights[2] * 100 / total);
        pitchPercents[3] = (byte) (pitchWeights[3] * 100 / total);
        pitchPercents[4] = (byte) (pitchWeights[4] * 100 / total);
        pitchPercents[5] = (byte) (pitchWeights[5] * 100 / total);
        pitchPercents[6] = (byte) (pitchWeights[6] * 100 / total);
        pitchPercents[7] = (byte) (pitchWeights[7] * 100 / total);
        rankTopBatters();
        pitchTableReady[activeTeam] = 1;
    }

    /**
     * Ranks only weight indices 1..3 into pitchRanking[0..2], highest first. On equal weights the
     * lower index wins because the comparisons use >=.
     */
    private static void rankTopBatters() {
        int first;
        int second;
        if (pitchWeights[1] >= pitchWeights[2] && pitchWeights[1] >= pitchWeights[3]) {
            pitchRanking[0] = 1;
            first = 2;
            second = 3;
        } else if (pitchWeights[2] >= pitchWeights[1] && pitchWeights[2] >= pitchWeights[3]) {
            pitchRanking[0] = 2;
            first = 1;
            second = 3;
        } else {
            pitchRanking[0] = 3;
            first = 1;
            second = 2;
        }

        pickHigherIndex(first, second);
    }

    private static void pickHigherIndex(int a, int b) {
        if (pitchWeights[a] >= pitchWeights[b]) {
            pitchRanking[1] = (byte) a;
            pitchRanking[2] = (byte) b;
        } else {
            pitchRanking[1] = (byte) b;
            pitchRanking[2] = (byte) a;
        }

    }

    /**
     * Wears down stamina in column 25 and returns it scaled so that column 6 * 5 maps to 128. For
     * example, 40 left with column 6 at 10 gives 40*128/50 = 102. A zero in column 6 throws
     * ArithmeticException.
     */
    public static int computeFatigueLevel(int pitch) {
        if (statIndex == 6 || statIndex == 9) {
            // In these stage limits pitcherActor.angle serves as a call counter, so stamina drops
            // only on every second qualifying call. computeTeamRatings resets that counter to 0.
            if (activeTeam == 0 || (activeTeam == 1 && (cellCount == 3 || cellCount == 2))) {
                awayTeam.angle++;
                if ((awayTeam.angle & 1) == 0) {
                    playerStats[pitcherStatsRow][25]--;
                }

            }

        } else {
            playerStats[pitcherStatsRow][25]--;
            if (pitch == 4) {
                playerStats[pitcherStatsRow][25]--;
            }

        }

        // Clamped so a double decrement can never leave a negative value.
        if (playerStats[pitcherStatsRow][25] < 0) {
            playerStats[pitcherStatsRow][25] = 0;
        }

        return (playerStats[pitcherStatsRow][25] << 7) / (playerStats[pitcherStatsRow][6] * 5);
    }

    /**
     * Same stepping scheme as runLoadStep, counted from loadBase. Step 4 has no case and only
     * advances the gauge. The pitcher actor and its panel are created in step 6, before step 7
     * sets their animation.
     */
    private static void runInitStep() {
        System.gc();
        switch (blinkCounter - countdownTicks) {
            case 0:
                unlockResource(4);
                backdropSprite = null;
                unlockResource(3);
                backSprite = null;
                syncResources();
                Sprite.setCacheLimit(0, 0);
                statusText = null;
                paused = false;
                paintScreen(0);
                break;
            case 1:
                initSession();
                messageAnim = createEntry(7, 10);
                colBuffer = createEntry(17, 11);
                bonusB = 0;
                anchorY = 0;
                bonusA = 1;
                activeTeam = 1;
                summaryShown = true;
                attemptCounted = false;
                break;
            case 2:
                uniformIds[0] = teamUniformIds[userSlugger];
                uniformIds[1] = teamUniformIds[derbyPitchingTeam];
                loadPalette();
                break;
            case 3:
                currentTeam = new Actor(14, 4480, 17792, 0, 0, false, false);
                sprites[1] = loadAnimation(5, 0, true);
                sprites[1].palette = 0;
                break;
            case 5:
                actorPool[1] = new Actor(1, 80640, 47872, 0, 2560, false, true);
                sprites[3] = loadAnimation(11, 1, true);
                break;
            case 6:
                awayTeam = new Actor(15, 12288, 16000, 0, 0, false, false);
                sprites[0] = loadAnimation(35, 1, true);
                break;
            case 7:
                sprites[0].buildCache(1, 0, -1, -1);
                sprites[0].finishCache();
                break;
            case 8:
                updatePlayer();
                break;
            case 9:
                actorPool[2] = new Actor(2, 80640, 57600, 0, 2560, false, true);
                break;
            case 10:
                lockResource(187);
                lockResource(183);
                syncResources();
                resetDerbyAttempt(-1);
                setState(45);

                subState = 81;
                Sprite.resetCacheCounts();
                Sprite.setCacheLimit(0, 36);
                break;
        }
        drawBarGauge(102, 10 + countdownTicks, 12189696, false);
        blinkCounter++;
    }

	private static void drawStatsTable(int x, int y, int width, int height)
	{
		String nameColumn = "";
		String teamColumn = "";
		String longestColumn = "";
		String totalColumn = "";
		String roundColumns[] = new String[3];
		for (int i = 0; i < 3; i++)
			roundColumns[i] = "";

		String message = null;
		resetTextMetrics();
		int[] bestTotal = new int[2];
		int[] bestFinal = new int[2];
		int[] bestLongest = new int[2];
		bestFinal[0] = 0;
		bestFinal[1] = 0;
		bestLongest[0] = 0;
		bestLongest[1] = 0;
		bestTotal[0] = 0;
		bestTotal[1] = 0;
		int tableY = (y + 11) + 0;
		for (int i = 0; i < 8; i++)
		{
			int slugger = derbyRanking[i];
			String marker = "~";
			if (slugger == userSlugger)
				drawBar(graphics, x, 1 + tableY + i * 11, width + 1);
			// Rows at or past qualifiedCount get a different prefix from the qualified rows.
			if (i >= sluggersLeft)
				marker = ">";
			nameColumn += marker;
			longestColumn += marker;
			teamColumn += marker;
			totalColumn += marker;
			nameColumn += labels[slugger];
			nameColumn += "|";
			teamColumn += labelTable[slugger];
			teamColumn += "|";
			int totalHomeRuns = 0;
			int reachedRound = 0;
			for (int round = 0; round < 3; round++)
			{
				roundColumns[round] += marker;
				// Stages the card never reached show "-".
				if (round > derbyStageOf(slugger))
				{
					roundColumns[round] += "-|";
					continue;
				}
				reachedRound = 1;
				// Column 1 shows the hits from that stage alone, because the stored value also
				// includes stage 0.
				roundColumns[round] += round != 1 ? roundHomeRuns[round][slugger] : roundHomeRuns[round][slugger] - roundHomeRuns[round - 1][slugger];
				roundColumns[round] += "|";
				totalHomeRuns += round != 1 ? roundHomeRuns[round][slugger] : roundHomeRuns[round][slugger] - roundHomeRuns[round - 1][slugger];
			}

			if (reachedRound != 0)
			{
				longestColumn += longestHomeRun[slugger];
				longestColumn += "|";
			} else
			{
				longestColumn += "-|";
			}
			// Remembers the rows with the highest best score, total and final score so they can be
			// highlighted after the final.
			if (derbyOver)
			{
				if (longestHomeRun[slugger] > bestLongest[1])
				{
					bestLongest[0] = i;
					bestLongest[1] = longestHomeRun[slugger];
				}
				if (totalHomeRuns > bestTotal[1])
				{
					bestTotal[0] = i;
					bestTotal[1] = totalHomeRuns;
				}
				if (i < 2 && roundHomeRuns[2][slugger] > bestFinal[1])
				{
					bestFinal[0] = i;
					bestFinal[1] = roundHomeRuns[2][roundSluggers[0][i]];
				}
			}
			totalColumn += totalHomeRuns;
			totalColumn += "|";
		}

		if (derbyRound == 1)
		{
			message = getString(11993090) + labels[userSlugger] + getString(11993091);
		} else if (derbyStageOf(userSlugger) >= derbyRound - 1)
		{
			message = labels[userSlugger] + getString(11993092);
			if (derbyOver)
			{
				message = getWinnerName() + getString(11993093) + getLoserName();
			} else if (derbyRound == 2)
			{
				message = message + getString(11993094);
			} else if (derbyRound == 3)
			{
				message = message + getString(11993095);
			}
		} else
		{
			message = labels[userSlugger] + getString(11993096);
		}
		drawText(getString(12255282), 88, 193, 2, 1, graphics);
		graphics.setColor(16777215);
		if (derbyOver)
		{
			graphics.setColor(16776960);
			graphics.fillRect(x + 102 + 1, tableY + bestFinal[0] * 11 + 1, 14, 10);
			graphics.setColor(16766835);
			graphics.fillRect(x + 117 + 1, tableY + bestTotal[0] * 11 + 1, 18, 10);
			graphics.fillRect(x + 136 + 1, tableY + bestLongest[0] * 11 + 1, (x + width) - 136 - 8, 10);
			graphics.setColor(16777215);
			graphics.drawLine(x, tableY + 8 + 3, x + width, tableY + 8 + 3);
		} else if (derbyRound == 2)
		{
			graphics.drawLine(x, tableY + 44, x + width, tableY + 44);
		} else if (derbyRound == 3)
		{
			graphics.drawLine(x, tableY + 22, x + width, tableY + 22);
		}
		graphics.setColor(16777215);
		graphics.drawLine(x, tableY, x + width, tableY);
		drawText(message, 88, (tableY + 88) + 4, 2, 1, graphics);
		graphics.drawLine(x, tableY + 88, x + width, tableY + 88);
		graphics.drawLine(x + 50, tableY, x + 50, tableY + 88);
		graphics.drawLine(x + 72, tableY, x + 72, tableY + 88);
		graphics.drawLine(x + 87, tableY, x + 87, tableY + 88);
		graphics.drawLine(x + 102, tableY, x + 102, tableY + 88);
		graphics.drawLine(x + 117, tableY, x + 117, tableY + 88);
		graphics.drawLine(x + 136, tableY, x + 136, tableY + 88);
		x += 5;
		tableY -= 9;
		drawText(getString(11993097), 21 + x, tableY, 2, 1, graphics);
		drawText(getString(11993098), 56 + x, tableY, 2, 1, graphics);
		drawText(getString(11993099), 75 + 1 + x, tableY, 2, 1, graphics);
		drawText(getString(11993100), 90 + x, tableY, 2, 1, graphics);
		drawText(getString(11993101), 104 + 1 + x, tableY, 2, 1, graphics);
		drawText(getString(11993102), 122 + x, tableY, 2, 1, graphics);
		drawText(getString(11993103), 144 + x, tableY, 2, 1, graphics);
		tableY += 11;
		drawText(nameColumn, x, tableY, 2, 0, graphics);
		drawTextAligned(teamColumn, 56 + x, tableY, 2, 1, false);
		drawTextAligned(roundColumns[0], 75 + x, tableY, 2, 1, false);
		drawTextAligned(roundColumns[1], 90 + x, tableY, 2, 1, false);
		drawTextAligned(roundColumns[2], 104 + x, tableY, 2, 1, false);
		drawTextAligned(totalColumn, 122 + x, tableY, 2, 1, false);
		drawTextAligned(longestColumn, 144 + x, tableY, 2, 1, false);
	}

	private static void initDerbyTeamList()
	{
		resetSelection();
		lockResource(183);
		syncResources();
		listBounds[0] = 30;
		statusText = getString(11993104);
		subState = 85;
	}

	private static void updateDerbyTeamList()
	{

		if ((keyState & 786472) != 0)
		{
			scrollUp();
		} else if ((keyState & 3145856) != 0)
		{
			scrollDown(8);
		} else if ((keyState & 4259904) != 0)
		{
			playEffect(7, false);
			// list position 0 shows entry 18, the others skip over it
			int selected;
			if (cursor[0] == 0)
			{
				selected = 18;
			} else
			{
				selected = cursor[0] - 1;
				if (selected >= 18)
					selected++;
			}
			userSlugger = (byte) selected;
			// The remainder is taken before Math.abs, so the result always lies in 0..29 even for
			// negative nextInt values.
			derbyPitchingTeam = (byte) Math.abs(random.nextInt() % 30);
			pickDerbyField();
			blinkCounter = 0;
			setScreenMode(0);
			subState = 80;
			paused = false;
		} else if ((keyState & 32768) != 0)
		{
			playEffect(8, false);
			unlockResource(183);
			releaseResources();
			unloadMatch(true);
			setStates(2, 1);
			paused = false;
			return;
		}
		// Redraws only after a key has cleared dirty, or on first entry.
		if (!paused)
		{
			paintScreen(65537);
			drawLabeledSlot(graphics, 28, 56, 120, 126, 0, "", 0, true);
			drawSplitBar(graphics, 33, ((56 + (listOffsets[0] * 10)) + 21 + 8) + 1, 110, 9);
			drawText("^" + getString(11993097), 56 - 3, 56 + 7, 2, 1, graphics);
			drawText("^" + getString(11993098), 97 - 3, 56 + 7, 2, 1, graphics);
			drawText("^" + getString(11993105), 131 - 3, 56 + 7, 2, 1, graphics);
			if (cursor[focusColumn] > 0)
				sprites[7].drawModule(graphics, 10, 84, 78, 8);
			if (cursor[focusColumn] < listBounds[focusColumn] - 1)
				sprites[7].drawModule(graphics, 10, 84, 167, 4);
			String nameColumn = "";
			String teamColumn = "";
			for (int i = listTops[0]; i < listTops[0] + 8; i++)
			{
				int j;
				if (i == 0)
				{
					j = 18;
				} else
				{
					j = i - 1;
					if (j >= 18)
						j++;
				}
				nameColumn += labels[j];
				teamColumn += labelTable[j];
				nameColumn += "|";
				teamColumn += "|";
				drawPowerBars(126, 86 + 10 * (i - listTops[0]) - 1, j);
			}

			setTextMetrics(-2, 3, 10);
			drawTextAligned(nameColumn, 33, 86, 2, 0, false);
			drawTextAligned(teamColumn, 94, 86, 2, 1, false);
			paused = true;
		}
	}

	private static void drawDerbyLeaders(int x, int y, int width, boolean redrawOnly)
	{
		int j = 5;
		// Row count: 5 in round 1, 3 in round 2, 2 in the final.
		if (derbyRound == 3)
			j = 2;
		else if (derbyRound == 2)
			j = 3;
		if (currentTeam.side != 1)
			x = 176 - x - width;
		int boxHeight = j * 11 + 30;
		if (redrawOnly)
		{
			clipAndRedraw(x, y, width + 5, boxHeight + 12);
			return;
		}
		resetTextMetrics();
		drawLabeledSlot(graphics, x, y, width, boxHeight, 0, getString(11993106), 1, true);
		String rankColumn = "";
		String nameColumn = "";
		String hitColumn = "";
		boolean userShown = false;
		for (int i = 0; i < derbyRanking.length; i++)
		{
			// Shows the first j rows plus the active card's row. Row j-1 is held back when the
			// active card has not appeared yet, so the active card still fits in j rows.
			if (i < j || derbyRanking[i] == userSlugger)
			{
				if (derbyRanking[i] == userSlugger)
				{
					userShown = true;
					rankColumn += "^";
					nameColumn += "^";
					hitColumn += "^";
				} else if (i == j - 1 && !userShown)
				{
					continue;
				} else
				{
					rankColumn += "~";
					nameColumn += "~";
					hitColumn += "~";
				}
				rankColumn += i + 1;
				rankColumn += ".|";
				nameColumn += labels[derbyRanking[i]];
				nameColumn += "|";
				hitColumn += roundHomeRuns[derbyRound - 1][derbyRanking[i]];
				hitColumn += "|";
			}
		}

		graphics.setClip(0, 0, 176, 204);
		y += 22;
		drawTextAligned(rankColumn, 5 + x, y, 2, 0, false);
		drawTextAligned(nameColumn, 18 + x, y, 2, 0, false);
		drawTextAligned(hitColumn, (x + width) - 8 - 2, y, 2, 1, false);
	}

	
	private static void drawPowerBars(int x, int y, int index){
		// The bar count is |15 - rating|, so barColors needs at least that many entries.
		int i = Math.abs(15 - unitStats[index][12]);
		x-=11;
		graphics.setClip(0, 0, 176, 204);
				for (int j = 0; j < i; j++)
	        {
	            graphics.setColor(0);
	            graphics.drawRect(x, y, 3, 8);
                   
	            graphics.setColor(barColors[j]);
                   
	            graphics.fillRect(1 + x, 1 + y, 3, 7);
	            x += 5;
	        }
	}

	public static void countDerbyAttempt()
	{
		showMessage(0);
		// The attempt is counted before the check, so the final attempt can end the round.
		derbyAttempts++;
		if (isRoundOver())
			clearSaveSlots(15, 15);
		else
			saveDerby();
		attemptCounted = true;
	}

	private static void startRound(boolean resume)
	{
		statusText = null;
		paintScreen(0);
		paused = true;
		// Called once per step. Step 0 resets the tournament, steps 1 to 5 load assets, and later
		// steps leave the loading state. The gauge shows the progress.
		if (blinkCounter == 0)
		{
			derbyAttempts = 0;
			derbyRound = 1;
			userSlugger = 0;
			attemptsPerRound = 10;
			hitDistance = 0;
			sluggersLeft = 8;
			hotStreakChance = 0;
			derbyOver = false;
			unloadMatch(true);
			roundHomeRuns = new short[3][30];
			longestHomeRun = new short[30];
			// The ranking sizes 8, 4 and 2 match the number of cards in each stage.
			roundSluggers = new byte[3][];
			roundSluggers[0] = new byte[8];
			roundSluggers[1] = new byte[4];
			roundSluggers[2] = new byte[2];
			applyTheme(0);
		} else if (blinkCounter < 6)
		{
			loadDerbyEntrants();
		} else
		{
			if (resume)
			{
				loadDerby();
				countdownTicks = blinkCounter;
				setScreenMode(0);
				setStates(3, 80);
			} else
			{
				countdownTicks = 0;
				setStates(3, 84);
			}
		}
		drawBarGauge(102, 6 + (resume ? 10 : 0), 12189696, false);
		blinkCounter++;
	}

	private static void releaseArrays()
	{
		roundHomeRuns = (short[][]) null;
		roundSluggers = (byte[][]) null;
		longestHomeRun = null;
	}

	private static void pickDerbyField()
	{
		derbyRanking = identityShorts(30);
		shuffleShorts(derbyRanking, 30);
		short[] allEntrants = new short[30];
		System.arraycopy(derbyRanking, 0, allEntrants, 0, 30);
		derbyRanking = new short[8];
		System.arraycopy(allEntrants, 0, derbyRanking, 0, 8);
		boolean userIncluded = false;
		for (int k = 0; k < 8; k++)
		{
			if (derbyRanking[k] != userSlugger)
				continue;
			userIncluded = true;
			break;
		}

		if (!userIncluded)
			derbyRanking[Math.abs(random.nextInt() % 8)] = (short) userSlugger;

		rankingKeys = new int[8];
		for (int i = 0; i < 8; i++)
			rankingKeys[i] = unitStats[derbyRanking[i]][12];

		ascending = true;
		sortIntsWithShorts(rankingKeys, derbyRanking);
		for (int i = 0; i < 8; i++)
		{
			lineups[0][i] = (byte) derbyRanking[i];
			// The rating gap to the weakest card (derbyRanking[0] after the ascending sort) raises the
			// simulated scores of stronger cards.
			int j = unitStats[derbyRanking[i]][12] - unitStats[derbyRanking[0]][12];
			if (derbyRanking[i] != userSlugger)
			{
				roundHomeRuns[0][derbyRanking[i]] = (short) ((j - 2) + Math.abs(random.nextInt() % 10));
				// Stage 1 is stored as a running total, so the stage 0 score is added in.
				roundHomeRuns[1][derbyRanking[i]] = (short) (((j + 1) + Math.abs(random.nextInt() % 10)) + roundHomeRuns[0][derbyRanking[i]]);
				roundHomeRuns[2][derbyRanking[i]] = (short) ((j + 3) + Math.abs(random.nextInt() % 10));
				// A stage 0 score of zero or less is redrawn as 0 to 2. A zero gives the card no
				// best score.
				if (roundHomeRuns[0][derbyRanking[i]] <= 0)
					roundHomeRuns[0][derbyRanking[i]] = (short) Math.abs(random.nextInt() % 3);
				if (roundHomeRuns[0][derbyRanking[i]] == 0)
					longestHomeRun[lineups[0][i]] = 0;
				else
				{
					if (roundHomeRuns[2][derbyRanking[i]] < 6)
						roundHomeRuns[2][derbyRanking[i]] = (short) (6 + Math.abs(random.nextInt() % 3));
					longestHomeRun[lineups[0][i]] = randomBestDistance();
				}
			}
		}

		System.arraycopy(lineups[0], 0, roundSluggers[0], 0, 8);
		rankingKeys = null;
		resetStreakChance();
		saveDerby();
	}

	public static void resetStreakChance()
	{
		hotStreakChance = (byte) Math.min(unitStats[userSlugger][12], unitStats[userSlugger][11]);
		// The product is cast to a byte, so a minimum rating above 42 wraps around to a negative
		// value.
		hotStreakChance = (byte) (hotStreakChance * 3);
	}

	public static void raiseStreakChance()
	{
		hotStreakChance += 5;
		// The cap keeps fuel at or below 80, so adding 5 never goes past the byte range.
		if (hotStreakChance > 80)
			hotStreakChance = 80;
	}

	private static boolean isRoundOver()
	{
		derbyOver = false;
		// The round is decided only once the attempts equal attemptsPerRound. Below that it always
		// returns false.
		if (derbyAttempts == attemptsPerRound)
			if (derbyRound == 3)
			{
				derbyOver = true;
			} else
			{
				// rankDerbyEntrants overwrites derbyRanking and rankingKeys as a side effect. The top 4 cards go
				// through after round 1 and the top 2 after round 2.
				rankDerbyEntrants(derbyRound);
				int i = derbyRound != 1 ? 2 : 4;
				derbyOver = true;
				for (int j = 0; j < i; j++)
					if (derbyRanking[j] == userSlugger)
						derbyOver = false;

			}
		return derbyOver;
	}

	private static void recordHit()
	{
		roundHomeRuns[derbyRound - 1][userSlugger]++;
		// Example: a distance of 886 gives 886*128/443 = 256.
		hitDistance = (short) ((selectedActor.distanceTo(0x13b00, 0xe100) << 7) / 443);
		if (hitDistance > longestHomeRun[userSlugger])
			longestHomeRun[userSlugger] = hitDistance;
	}

	private static int getHitCount()
	{
		return roundHomeRuns[derbyRound - 1][userSlugger];
	}

	private static short randomBestDistance()
	{
		return (short) (375 + Math.abs(random.nextInt() % 129));
	}

	private static void recordQualifiers(int count)
	{
		int i = count - 1;
		int j = derbyRound;
		rankDerbyEntrants(derbyRound);
		int k = 0;
		while (k < count)
		{
			lineups[0][i] = (byte) derbyRanking[k];
			roundSluggers[j][i] = (byte) derbyRanking[k];
			if (roundSluggers[j][i] != userSlugger && roundHomeRuns[j][derbyRanking[k]] != 0)
			{
				short strength = randomBestDistance();
				if (strength > longestHomeRun[derbyRanking[k]])
					longestHomeRun[derbyRanking[k]] = strength;
			}
			k++;
			i--;
		}

		byte[] merged = new byte[8];
		System.arraycopy(roundSluggers[j], 0, merged, 0, count);
		int mergedCount = count;
		// Appends the cards that did not qualify after the qualifiers, keeping their previous
		// order, so rankings[0] always holds all 8 cards.
		for (int oldPos = 0; oldPos < 8; oldPos++)
		{
			boolean qualified = false;
			for (int qualifier = 0; qualifier < count; qualifier++)
			{
				if (roundSluggers[0][oldPos] != roundSluggers[j][qualifier])
					continue;
				qualified = true;
				break;
			}

			if (!qualified)
				merged[mergedCount++] = roundSluggers[0][oldPos];
		}

		System.arraycopy(merged, 0, roundSluggers[0], 0, 8);
		sluggersLeft = (byte) count;
	}

	private static void rankDerbyEntrants(int round)
	{
		round--;
		derbyRanking = identityShorts(8);
		for (int i = 0; i < 8; i++)
			derbyRanking[i] = (short) roundSluggers[0][i];

		rankingKeys = new int[8];
		for (int j = 0; j < 8; j++)
		{
			int k = derbyStageOf(derbyRanking[j]);
			// Sort key for the descending sort below, highest first: the deepest stage reached
			// (bit 29 up), that stage's score (bit 20 up), earlier stage scores (bit 10 up), and
			// the best score in the low bits. Best scores stay under 1024, so the fields do not
			// overlap. For example, stage 1 with 12 hits, 5 earlier hits and a best of 450 gives
			// (1<<29)+(12<<20)+(5<<10)+450.
			rankingKeys[j] = (k << 29) + (roundHomeRuns[k][derbyRanking[j]] << 20) + longestHomeRun[derbyRanking[j]];
			for (int l = 0; l < round; l++)
				rankingKeys[j] += roundHomeRuns[l][derbyRanking[j]] << 10;

		}

		ascending = false;
		sortIntsWithShorts(rankingKeys, derbyRanking);
	}

	private static void advanceDerbyRound()
	{
		if (derbyRound == 1)
		{
			recordQualifiers(4);
			// The stage 1 score is a running total that carries over the stage 0 hits.
			// drawStatsTable subtracts stage 0 again to show the stage 1 hits alone.
			roundHomeRuns[1][userSlugger] = roundHomeRuns[0][userSlugger];
		} else if (derbyRound == 2)
		{
			recordQualifiers(2);
		} else
		{
			derbyOver = true;
			rankDerbyEntrants(derbyRound);
			roundSluggers[0][0] = (byte) derbyRanking[0];
			roundSluggers[0][1] = (byte) derbyRanking[1];
			sluggersLeft = 1;
			return;
		}
		resetStreakChance();
		derbyAttempts = 0;
		derbyRound++;
		// A card already knocked out plays no further rounds, so this recursion plays the
		// remaining rounds through until the final stage is set.
		if ((derbyRound == 2 || derbyRound == 3) && derbyStageOf(userSlugger) < derbyRound - 1)
			advanceDerbyRound();
	}

	private static int derbyStageOf(int slugger)
	{
		int i;
		// Returns the deepest stage below currentRound whose ranking holds the slugger, or 0 if none
		// does. rankings[1] and [2] are only read once a round has reached them.
		for (i = derbyRound - 1; i > 0; i--)
		{
			for (int j = 0; j < roundSluggers[i].length; j++)
				if (slugger == roundSluggers[i][j])
					return i;

		}

		return i;
	}

	private static boolean isUserDerbyWinner()
	{
		if (rankingKeys[0] > rankingKeys[1])
		{
			if (roundSluggers[0][0] == userSlugger)
				return true;
		} else if (roundSluggers[0][1] == userSlugger)
			return true;
		return false;
	}

	private static String getWinnerName()
	{
		if (rankingKeys[0] > rankingKeys[1])
			return labels[roundSluggers[0][0]];
		else
			return labels[roundSluggers[0][1]];
	}

	private static String getLoserName()
	{
		if (rankingKeys[0] <= rankingKeys[1])
			return labels[roundSluggers[0][0]];
		else
			return labels[roundSluggers[0][1]];
	}
// GameScreen methods that Actor.java calls.

    // Registers a new actor (called at the end of Actor's constructor for every type but 17). The
    // constructor has already picked the slot: the type for fielders, the first free one of
    // 10..13 for runners (runnerCount is counted there too).
    public static void addActor(Actor actor) {
        actorPool[actor.slot] = actor;
    }

    // Judges a pitch once the ball has passed the batter: Actor.update calls this on every update
    // after the ball passes row 204 until it returns non-zero, then resets the ball for the next
    // pitch. While the batter's swing animation is still playing nothing is decided yet (0). A
    // pitch in the strike zone (Actor.strikeZoneResult 1) or one the batter went for (batterSwung:
    // Actor sets it on the CPU's swing or bunt and on the user's after the release) is a strike
    // (handleRoundFail), any other pitch a ball (handleMiss).
    public static int checkRestart() {
        if (currentTeam.attributes[5] != 1 && !isAnimationDone(currentTeam.attributes)) {
            return 0;
        }
        // The pitch is over: state 22 (updatePlay) waits for the ball back in the pitcher's glove,
        // then starts the next pitch (6 or 18) or the next batter. A walk's state 36 (handleMiss)
        // is set after it and wins.
        setState(22);
        // The derby keeps no count: Actor's ball return (kind 0, state 13) counts the attempt.
        if (tier == 5) {
            return 1;
        }
        if (Actor.strikeZoneResult == 1 || batterSwung) {
            handleRoundFail();
            // A strikeout for the third out stays in the pitch state (1 or 7, kept in phase):
            // both end the half (10, or 37/38) once the message is done, as the pause menu's
            // "phase 7 or 1 with three outs" expects. The batter is done (recordDefeat's third out
            // cancels updatePlay's nextTurn), so the order moves on as after any other out.
            if (outCount == 3) {
                nextTurn();
                setState(phase);
            }
        } else {
            handleMiss(null);
        }
        return 1;
    }

    // Takes the pitched ball out of play after it hit the batter (Actor.update: openMenu awards
    // first base, then this, then message 36): the same reset Actor.update does once a pitch is
    // over, so the ball waits in state 12 for the next pitch.
    public static void resetBall() {
        Actor ball = Actor.ballActor;
        Actor.strikeZoneResult = 0;
        ball.flags = 0;
        ball.state = 12;
        ball.drawEnabled = false;
        ball.slowed = false;
        ball.attributes[13] = 1;
    }

    // The runner's update (Actor kinds 10..13) once the third out is made (outCount >= 3): the play
    // is over, so the runner stops running the bases and walks off. The first call turns it toward
    // the dugout (headToDugout: target, anim, flags 8192, state 7); later calls step it with the
    // same state-7 walk the runner machine uses (moveToExit), which removes it at the exit.
    static void updateRunnerExit(Actor runner) {
        if (runner.state != 7) {
            runner.headToDugout();
            return;
        }
        runner.moveToExit();
    }

    /**
     * The actor layer of one in-match frame: every actor that may act (updateEnabled) runs its tick,
     * every visible one (drawEnabled) queues its sprite by depth, and the queue is advanced, drawn and
     * emptied. Runs at most once per frame.
     */
    private static void drawFieldLayers() {
        if (layersDrawn) {
            return;
        }
        layersDrawn = true;
        graphics.setClip(0, 0, 176, 204);
        drawCount = 0;
        for (int i = 0; i < actorPool.length; i++) {
            Actor a = actorPool[i];
            if (a != null && a.updateEnabled && a != activeSprite) {
                a.update();
            }
        }
        // The batter-runner goes last: on his home-run trot (24) Actor.waitForAnimation lets only
        // him clear countdown, which the other runners refill while their animations run.
        if (activeSprite != null && activeSprite.updateEnabled) {
            activeSprite.update();
        }
        for (int i = 0; i < actorPool.length; i++) {
            Actor a = actorPool[i];
            if (a != null && a.drawEnabled) {
                a.render(graphics);
            }
        }
        // The null pass advances the queued animations; drawing never does.
        renderSprites(null);
        renderSprites(graphics);
        drawCount = 0;
        graphics.setClip(0, 0, 176, 204);
    }

    /**
     * First step of the per-frame overlay: the actor layer (unless the state already drew it or
     * the pause menu is up),
     * then, over the scrolling field view (screenMode 6), the top strip the batting view keeps in
     * its buffer: scores, count and inning, or the derby row in tier 5.
     */
    private static void drawScoreboard() {
        // The pause menu (25/26) keeps its pop-up over a still frame, so nothing moves under it.
        if (gameState != 25 && gameState != 26) {
            drawFieldLayers();
        }
        layersDrawn = false;
        if (scoreLayerShown && screenMode == 6) {
            clipToHeader(graphics);
            if (tier == 5) {
                drawStatsRow(graphics);
            } else {
                drawTopBar(graphics);
            }
            graphics.setClip(0, 0, 176, 204);
        }
    }

    private static void toggleScoreLayer(boolean visible) {
        scoreLayerShown = visible;
    }

    private static void showScoreboard(boolean visible) {
        scoreLayerShown = visible;
    }

    /**
     * Pushes the frame drawn so far in screenImage to the display at once, as the frame loop does
     * after each frame: the canvas on show is the game screen.
     */
    private static void presentFrame() {
        javax.microedition.lcdui.Displayable d =
                javax.microedition.lcdui.Display.getDisplay(GloftBB07.instance).getCurrent();
        if (d instanceof GameScreen) {
            GameScreen canvas = (GameScreen) d;
            canvas.painting = true;
            canvas.repaint();
            canvas.serviceRepaints();
        }
    }

    /**
     * Per-frame input of the running match that no state handler reads itself: the pick-off.
     * While the user pitches and has not yet chosen a pitch (state 18) with runners on base,
     * startGame polls the '#', '0' and '*' keys (throw to 1st, 2nd, 3rd; the tip shown in state 18
     * with runners and the "^#/^0/^*" base badges name these keys). While the CPU pitches to the
     * user (state 7), the CPU tries one pick-off per pitch, on the frame after updateCpuPitch
     * has chosen its delay, one time in ten; startGame itself refuses it when fewer than 10
     * frames of the delay remain or no runner is on base.
     */
    private static void processInput() {
        if (tier == 5 || Actor.runnerCount <= 0) {
            return;
        }
        if (!summaryShown) {
            if (gameState == 18) {
                startGame();
            }
        } else if (gameState == 7 && blinkCounter == 2 && awayTeam.state != 2
                && outCount < 3 && Math.abs(random.nextInt() % 10) == 0) {
            startGame();
        }
    }

    /**
     * Advances and draws the two pitching meters: the power meter (powerMeter) in the 55x56
     * area at 54,45 and the accuracy bar (accuracyMeter) in the 76x9 area at 50,150. These are the two
     * areas that state 48 (drawTitle) and the first 14 frames of state 1 (updateResult) restore
     * from the background every frame before this draws. A meter whose slot 12 is 2 (stopped by
     * the key press in state 48) is drawn on its frozen frame, since advanceAnimation only runs
     * slot 12 == 1.
     */
    private static void updateMeters() {
        graphics.setClip(0, 0, 176, 204);
        // The help page draws the power meter 17 px left of its centre line (drawPanelContent
        // 206); the same offset centres it in the 55 px wide area.
        setSpritePosition(powerMeter, 54 + 27 - 17, 45 + 20);
        updateAndDrawSprite(powerMeter, graphics);
        setSpritePosition(accuracyMeter, 50, 150);
        updateAndDrawSprite(accuracyMeter, graphics);
    }

    /**
     * Puts the meters back in the state the match needs after anything else has used them. The
     * meter tip (flag 512) plays demo animation 3 on the power meter and moves it; when the tip
     * closes the meter restarts from its first frame, as the confirm in updateBoardCursor starts
     * it. Called after every meter frame as well, where it only restores the full clip that
     * drawing left behind.
     */
    private static void resetMeters() {
        if (powerMeter[5] == 3 || powerMeter[6] == 3) {
            initSpriteState(powerMeter);
            initSpriteState(accuracyMeter);
            meterPhase = 0;
            meterFlags = 0;
            meterScore = 0;
        }
        graphics.setClip(0, 0, 176, 204);
    }

    /**
     * Resets the in-match menus: the pause popup is repainted in full on its next draw
     * (drawMenuPopup repaints only the arrowed row while lastRow equals the cursor), and the
     * steal choices of updateMenu are dropped once no runner is left (a new half inning), so its
     * next call scans the bases again instead of pointing at runners that have left.
     */
    private static void resetMenu() {
        lastRow = -1;
        if (Actor.runnerCount <= 0) {
            occupiedBases = 0;
            chosenBases = 0;
        }
    }

    /**
     * Derby record 15, written after every attempt that leaves the derby running (countDerbyAttempt,
     * pickDerbyField, endDerby, resetDerby) and read back by loadDerby when the derby is resumed:
     * [0] attempts this round (derbyAttempts), [1] round 1..3 (derbyRound), [2] the user's slugger
     * (userSlugger), [3] the pitching team (derbyPitchingTeam), [4] qualified count (sluggersLeft), [5] fuel
     * (hotStreakChance), [6..13] roundSluggers[0], [14..17] roundSluggers[1], [18..19] roundSluggers[2],
     * [20..199] roundHomeRuns 3 x 30 LE shorts, [200..259] longestHomeRun 30 LE shorts.
     */
    static void saveDerby() {
        byte[] data = new byte[260];
        data[0] = derbyAttempts;
        data[1] = derbyRound;
        data[2] = userSlugger;
        data[3] = derbyPitchingTeam;
        data[4] = sluggersLeft;
        data[5] = hotStreakChance;
        System.arraycopy(roundSluggers[0], 0, data, 6, 8);
        System.arraycopy(roundSluggers[1], 0, data, 14, 4);
        System.arraycopy(roundSluggers[2], 0, data, 18, 2);
        int pos = 20;
        for (int r = 0; r < 3; r++) {
            for (int t = 0; t < 30; t++) {
                data[pos++] = (byte) roundHomeRuns[r][t];
                data[pos++] = (byte) (roundHomeRuns[r][t] >> 8);
            }
        }
        for (int t = 0; t < 30; t++) {
            data[pos++] = (byte) longestHomeRun[t];
            data[pos++] = (byte) (longestHomeRun[t] >> 8);
        }
        writeSaveRecord(15, data, data.length);
        System.gc();
    }

    /**
     * Resume (startRound(true)): after step 0 has made empty tables, puts back what saveDerby
     * wrote, and rebuilds the current round's standing in derbyRanking for the leader list.
     */
    static void loadDerby() {
        byte[] data = readSaveRecord(15);
        if (data == null || data.length < 260) {
            return;
        }
        derbyAttempts = data[0];
        derbyRound = data[1];
        userSlugger = data[2];
        derbyPitchingTeam = data[3];
        sluggersLeft = data[4];
        hotStreakChance = data[5];
        System.arraycopy(data, 6, roundSluggers[0], 0, 8);
        System.arraycopy(data, 14, roundSluggers[1], 0, 4);
        System.arraycopy(data, 18, roundSluggers[2], 0, 2);
        int pos = 20;
        for (int r = 0; r < 3; r++) {
            for (int t = 0; t < 30; t++) {
                roundHomeRuns[r][t] = (short) ((data[pos] & 0xFF) + ((data[pos + 1] & 0xFF) << 8));
                pos += 2;
            }
        }
        for (int t = 0; t < 30; t++) {
            longestHomeRun[t] = (short) ((data[pos] & 0xFF) + ((data[pos + 1] & 0xFF) << 8));
            pos += 2;
        }
        System.arraycopy(roundSluggers[0], 0, lineups[0], 0, 8);
        rankDerbyEntrants(derbyRound);
        System.gc();
    }

    /**
     * Derby load steps 1..5 of startRound (after unloadMatch has dropped the match tables).
     * Every team gives one entrant, its slugger: of the position players (rows 0..10 of the team
     * entry) the one with the most home runs (column 0), on a tie the higher power (column 12).
     * Row t of unitStats is team t's slugger (updateDerbyTeamList, pickDerbyField, Actor.loadBatterStats index it by
     * team), labels[t] is his name and labelTable[t] the team's short name. Step 1 makes the
     * tables, steps 2..5 read about 8 teams each.
     */
    static void loadDerbyEntrants() {
        int step = blinkCounter;
        if (step == 1) {
            unitStats = new short[30][29];
            labels = new String[30];
            labelTable = new String[30];
            // pickDerbyField and recordQualifiers keep the entrants in lineups[0].
            lineups = new byte[2][9];
            lockResource(88);
            lockResource(180);
            syncResources();
            teamUniformIds = (byte[]) assets[180];
            return;
        }
        int first = (step - 2) * 8;
        int last = Math.min(first + 8, 30);
        for (int t = first; t < last; t++) {
            lockResource(89 + t);
            lockResource(58 + t);
            syncResources();
            byte[] data = (byte[]) assets[89 + t];
            int best = 0;
            int bestHr = -1;
            int bestPower = -1;
            for (int row = 0; row <= 10; row++) {
                int pos = row * 34;
                int hr = (data[pos] & 0xFF) + ((data[pos + 1] & 0xFF) << 8);
                int power = (data[pos + 24] & 0xFF) + ((data[pos + 25] & 0xFF) << 8);
                if (hr > bestHr || hr == bestHr && power > bestPower) {
                    best = row;
                    bestHr = hr;
                    bestPower = power;
                }
            }
            int pos = best * 34;
            for (int c = 0; c < 17; c++) {
                unitStats[t][c] = (short) ((data[pos] & 0xFF) + ((data[pos + 1] & 0xFF) << 8));
                pos += 2;
            }
            labels[t] = getString((58 + t << 16) + best);
            labelTable[t] = getString(5767168 + 30 + t);
            unlockResource(89 + t);
            unlockResource(58 + t);
            syncResources();
        }
        if (last == 30) {
            unlockResource(88);
            syncResources();
        }
    }

    /**
     * Puts the derby batter and pitcher back for the next attempt: after the load (runInitStep),
     * before the next round (updateOutcome), after a restart from the pause menu and after the
     * wipe that follows an attempt (runWipeIn). The derby's counterpart of startFirstAtBat, without the
     * fielders and the batter intro. next >= 0 also enters that state; the callers pass -1 and set
     * the state themselves.
     */
    static void resetDerbyAttempt(int next) {
        // The next attempt is counted once (countDerbyAttempt sets attemptCounted), the message is done and
        // the distance read-out starts from 0.
        attemptCounted = false;
        messagePlaying = false;
        hitDistance = 0;
        resetScene();
        setPanelsVisible(true);
        actorPool[1].drawEnabled = true;
        actorPool[2].drawEnabled = true;
        selectedActor.resetToMound();
        currentTeam.setIdleFrame();
        playAnimation(awayTeam.attributes, 1);
        blinkCounter = 0;
        if (next >= 0) {
            setState(next);
        }
    }

    /**
     * Pause menu "restart round", after the caller has put the counters back and cleared the
     * user's hits: the user's best distance and the later rankings go too, the standing and the
     * fuel are rebuilt as pickDerbyField leaves them, and record 15 is overwritten so a resume starts the
     * derby over as well.
     */
    static void resetDerby() {
        longestHomeRun[userSlugger] = 0;
        derbyOver = false;
        roundSluggers[1] = new byte[4];
        roundSluggers[2] = new byte[2];
        rankDerbyEntrants(derbyRound);
        resetStreakChance();
        saveDerby();
    }

    /**
     * Pause menu quit while a pitch is under way and not yet counted: the attempt counts as used
     * (as countDerbyAttempt does, without the message, since the screen is left), so quitting cannot
     * replay a pitch; record 15 is then saved, or cleared when that ended the user's derby.
     */
    static void endDerby() {
        attemptCounted = true;
        derbyAttempts++;
        if (isRoundOver()) {
            clearSaveSlots(15, 15);
        } else {
            saveDerby();
        }
    }

    /**
     * Derby pitch start (resetPlay returns after this and updateTrainingPlay): the attempt is not
     * counted yet and the distance read-out starts from 0. There are no fielders to hold, so the
     * play is live at once; updateInPlay ends a derby play only with isDialogOpen clear.
     */
    static void resetTrainingPlay() {
        attemptCounted = false;
        hitDistance = 0;
        isDialogOpen = false;
    }

    /**
     * Derby pitch start, second half: the camera stays on the plate and follows the ball once it
     * is hit (no runner to hand over to, unlike the batting half of a match).
     */
    static void updateTrainingPlay() {
        currentTarget = null;
        cameraSteps = 0;
        focusedActor = selectedActor;
    }

    /**
     * Field-view overlays of one match frame, drawn after the actor layer: while the scrolling
     * field is on (screenMode 6) the four umpires and an umpire's OUT/SAFE call (drawUmpires, with
     * its inset when the umpire is off screen), then the mini diamond with the runner arrows and
     * the 4/2/6/8 keys, which drawSelector itself limits to the field states 3, 11 and 4.
     */
    private static void drawCountDisplay() {
        if (screenMode == 6 && umpireAnim != null) {
            drawUmpires();
        }
        // The derby has no runners and loads no diamond image (assets[25]).
        if (tier != 5) {
            drawSelector();
        }
        graphics.setClip(0, 0, 176, 204);
    }

    /**
     * Shows or takes away the umpire's call. Hiding it (the start of each play, updateBallReady)
     * clears the OUT/SAFE call of the last play, so updateScreen stops printing it and drawUmpires
     * goes back to the idle umpire; showing it again brings the inset back only when the calling
     * umpire is off screen, as startUmpireCall decides.
     */
    private static void showUmpireCall(boolean visible) {
        // The derby makes no umpire entry (umpireAnim): there is no call to show or clear.
        if (tier == 5) {
            return;
        }
        if (!visible) {
            clearUmpireCall();
        } else if (umpireCall != 0) {
            umpireInsetHidden = isRegionVisible(umpireRegion);
        }
    }

    /**
     * Marks whether the batting view's at-bat is running: the batting handlers set the flag each
     * frame, and the end of the hit lead-in clears it as the match leaves for the field.
     */
    private static void setFieldView(boolean on) {
        ended = on;
        // Leaving for the field: the lead-in header's negative offset (drawHudLayered) must not
        // stay in the camera, which the derby's updateCamera keeps while the ball heads foul.
        if (!on) {
            clampScroll(cameraX, cameraY);
        }
    }

    /**
     * The pause soft key of the running match: the corner icon over the right soft key, shown
     * only on frames where the key works (no handler or soft-key label has taken input away).
     */
    private static void drawSoftKeys() {
        if (allowInput) {
            drawCorner();
        }
    }

    /**
     * The title strip of a menu screen, drawn between the background and the mode icon and
     * status text: the full clip and the default text metrics those are drawn with.
     */
    private static void drawTitleBar() {
        graphics.setClip(0, 0, 176, 204);
        resetTextMetrics();
    }

    /** Advances the screen's two looping animations (layoutRects) by one tick. */
    private static void updateTutorial() {
        if (layoutRects == null) {
            return;
        }
        for (int i = 0; i < layoutRects.length; i++) {
            if (layoutRects[i] != null) {
                advanceAnimation(layoutRects[i]);
            }
        }
    }

    /** Draws the layoutRects animations on their current frames over the field view. */
    private static void drawTutorial() {
        if (layoutRects == null) {
            return;
        }
        graphics.setClip(0, 0, 176, 204);
        for (int i = 0; i < layoutRects.length; i++) {
            if (layoutRects[i] != null) {
                drawSprite(layoutRects[i], layoutRects[i][7], true, graphics);
            }
        }
        graphics.setClip(0, 0, 176, 204);
    }

    /**
     * Two outs, user batting, ball just put in play (entry of state 2). The third out ends the
     * half inning whatever the runners do, so nothing is lost by running: every runner standing
     * on 1st, 2nd or 3rd is sent to the next base at once, with the same start that the runner
     * AI (Actor.think) gives a runner it sends (targetBase one base on, flags 1, state 1). The
     * user can still take a runner over with its key. The batter-runner (activeSprite, still at
     * home) and runners already off the field (0x2000) are left alone.
     */
    private static void checkInningEnd() {
        for (int slot = 10; slot < 14; slot++) {
            Actor runner = actorPool[slot];
            if (runner != null && runner != activeSprite && (runner.flags & 0x2000) == 0
                    && runner.currentBase >= 1 && runner.currentBase <= 3 && runner.state == 3) {
                runner.targetBase = runner.currentBase + 1;
                runner.flags = 1;
                runner.state = 1;
            }
        }
    }

    /**
     * Per-half-inning line-up step (loadInning step 22, after the sides and summaryShown have
     * been swapped and the fielders given their new units; the pause quit path after the same
     * swap). The batter actor takes the batting side's current spot in its order (updatePlayer:
     * battingSlots[anchorY]) and the pitcher panel the fielding side's pitcher (updateCell:
     * currentPitchers[activeTeam]; with pitchTableReady[activeTeam] cleared this also recomputes the pitch table
     * and credits the pitcher with the inning, once per half). firstRun is cleared so the first
     * batter of the half gets the walk-in and the sliding header (updateIntro, drawHudLayered),
     * as the first batter of the match does.
     */
    static void setupLineup() {
        firstRun = false;
        updatePlayer();
        updateCell();
    }

    /**
     * Leaving the match for the front-end menus (pause menu, "quit": the caller goes on to
     * setStates(2, 1)). With true the match data is released exactly as the end of an exhibition
     * does before its own setStates(2, 1) (clearLayers: releaseMatch), and the in-match state
     * machine is parked at 0. It must run after saveGame, which reads the match tables
     *, so the pause menu calls it after the save.
     */
    static void setMenuMode(boolean leaveMatch) {
        if (leaveMatch) {
            releaseMatch();
            gameState = 0;
            phase = 0;
        }
    }

    /**
     * After the home-run trot (state 24, or the celebration skipped in 33), before
     * removeActiveRunner takes the batter-runner off and the wipe brings up the next batter.
     * recordHomeRun has already scored every runner on the field (applyHit with f = true,
     * which neither removes them nor lowers runnerCount), so the other runners leave the bases
     * here; the base table is rebuilt empty. The batter's turn is over: the order moves on
     * (nextTurn, which also clears the count) unless it has already moved for this batter.
     */
    private static void clearRunnersAfterHomeRun() {
        for (int slot = 10; slot < 14; slot++) {
            Actor runner = actorPool[slot];
            if (runner != null && runner != activeSprite) {
                actorPool[slot] = null;
                if (Actor.runnerCount > 0) {
                    Actor.runnerCount--;
                }
            }
        }
        clearActiveSlots();
        advanceBatterAfterPlay();
    }

    /**
     * First step of resetAfterPlay, on the first frame of every wipe-in (runWipeIn -> reloadGame),
     * before the runners are set on their bases and the batter is rebuilt from battingSlots
     * (reloadGame -> updatePlayer). A play in which the batter put the ball in play leaves
     * activeSprite set (updateBallReady creates the batter-runner; reloadGame clears it after
     * this). If the order has not moved for that batter (fly-outs go through endRound and walks
     * through openMenu, both of which call nextTurn), his turn ends here: safe hits and batters
     * thrown out move the order on and clear the count as well.
     */
    private static void prepareReload() {
        advanceBatterAfterPlay();
        clearActiveSlots();
    }

    /**
     * nextTurn for the batter of the play just ended, once: currentTeam.battingSlot is the
     * line-up spot the batter actor was built from (Actor.loadBatterStats), so it still equals
     * battingSlots[anchorY] only while nobody has called nextTurn for him.
     */
    private static void advanceBatterAfterPlay() {
        if (tier != 5 && activeSprite != null && currentTeam != null
                && currentTeam.battingSlot == battingSlots[anchorY]) {
            nextTurn();
        }
    }

    /**
     * Play-field part of resetState: a new play starts its fielder reaction clock at 0.
     * updateInPlay counts countdownTicks up from 0 and lets infielders (1..6) and outfielders
     * (7..9) react once it reaches their tempo (Actor.getInfieldDelay / getOutfieldDelay),
     * then parks it at -1. startGame (pick-off) sets -1 itself right after, because all nine
     * fielders react at once there.
     */
    private static void resetPlayField() {
        countdownTicks = 0;
    }

    /**
     * The pick-off (startGame) turns the pitching view into a live play (state 3) without the
     * contact lead-in, so it does here what updateBallReady does for a ball put in play: the
     * ball is shown, the runners on base go back under runner AI until the user picks one with
     * its key (markSprites(false, false) is the lead-in's own call) and the scoreboard strip of
     * the field view is shown. With false the ball and strip are hidden again.
     */
    private static void setUnitBounds(boolean live) {
        selectedActor.drawEnabled = live;
        if (live) {
            markSprites(false, false);
        }
        showScoreboard(live);
    }

    /**
     * Game-winning run in the last inning (checkGameEnd, even half after regulation, batting
     * side ahead). The match ends there: the state goes to the results (37 when team 0 leads,
     * otherwise 38, the rule of every other 37/38 choice) at the end of this frame, because
     * updateInPlay would otherwise wipe to the next batter while fewer than three outs are made.
     * With afterScene true the states that end the match themselves on gameDecided after their
     * own scene (11 walk, 33 home-run celebration) are left to do it.
     */
    static void finishGame(boolean afterScene) {
        if (afterScene && (gameState == 11 || gameState == 32 || gameState == 33)) {
            return;
        }
        pendingState = scores[0] > scores[1] ? 37 : 38;
    }

    public GameScreen() {
        setFullScreenMode(true);
        screenImage = Image.createImage(176, 204);
        graphics = screenImage.getGraphics();
    }

    /**
     * The frame loop: the boot on the first pass, then every frameDelay ms the keys are latched,
     * the current screen runs and draws into screenImage, and the canvas is repainted. The exit
     * prompt's Yes clears gameRunning, which ends the loop and the MIDlet.
     */
    public void run() {
        boot();
        lastTickTime = System.currentTimeMillis();
        while (gameRunning) {
            lastFrameTime = System.currentTimeMillis();
            frameTicks = (int) (lastFrameTime - lastTickTime);
            lastTickTime = lastFrameTime;
            commitInputFlags();
            updateStates();
            // Cleared in this frame (exit, or destroyApp after More games): a destroyed MIDlet's
            // canvas is painted no more, and serviceRepaints would wait for ever.
            if (!gameRunning) {
                break;
            }
            painting = true;
            repaint();
            serviceRepaints();
            long wait = frameDelay - (System.currentTimeMillis() - lastFrameTime);
            try {
                Thread.sleep(wait > 0 ? wait : 1);
            } catch (InterruptedException e) {
                return;
            }
        }
        GloftBB07.instance.destroyApp(true);
    }

    protected void paint(Graphics g) {
        g.drawImage(screenImage, 0, 0, 20);
        painting = false;
    }

    /** Shown (first, or back after an interruption such as a call): the screen is redrawn whole and its music started again. */
    protected void showNotify() {
        restartPending = true;
    }

    protected void keyPressed(int keyCode) {
        setInputFlag(keyToMask(translateKey(keyCode)), 1);
    }

    protected void keyReleased(int keyCode) {
        setInputFlag(keyToMask(translateKey(keyCode)), 0);
    }

    /** The host's codes for arrows, fire and soft keys, as the codes that keyToMask lists. */
    private int translateKey(int keyCode) {
        if (keyCode >= 0) {
            return keyCode;
        }
        switch (getGameAction(keyCode)) {
            case UP:
                return -1;
            case LEFT:
                return -2;
            case RIGHT:
                return -5;
            case DOWN:
                return -6;
            case FIRE:
                return -20;
        }
        if (keyCode == -6) {
            return -21;
        }
        if (keyCode == -7) {
            return -22;
        }
        return keyCode;
    }

    /** What runs once before the title: tables, sound, buffers, fonts, saves and the interface sprites. */
    private static void boot() {
        random = new Random();
        init();
        loadSoundTable();
        createBuffer(176, 204);
        createSaves();
        readSettings();
        initMenu3();
        lockResource(186);
        lockResource(209);
        syncResources();
        Actor.loadSineTable((byte[]) assets[209]);
        unlockResource(209);
        syncResources();
        loadFont();
        initScene();
        // The actor table, and the ball in its slot 0, which no match releases (unloadMatch).
        actorPool = new Actor[16];
        Actor.ballActor = selectedActor = new Actor(0, 80640, 47872, 0, 0, false, false);
        powerMeter = buildEntry(-1, 6, false);
        accuracyMeter = buildEntry(-1, 6, false);
        sprites[7] = loadAnimation(6, 0, true);
        buttonSprite = loadAnimation(8, 0, true);
        bannerSprite = loadAnimation(15, 0, true);
        cursorSprite = loadAnimation(16, 0, true);
        teamTabSprite = loadAnimation(27, 0, true);
        badgeRenderer = loadAnimation(28, 0, true);
        frameSprite = loadAnimation(30, 0, true);
        backdropSprite = loadAnimation(4, 0, true);
        backSprite = loadAnimation(3, 0, true);
        blinkCounter = 0;
        needsRedraw = false;
        setStates(2, 0);
    }

    /** On the first start there is no store: it is made with its 15 records, record 1 flagging none in use. */
    private static void createSaves() {
        if (saveExists()) {
            return;
        }
        try {
            RecordStore store = RecordStore.openRecordStore("GLBBSave", true);
            store.addRecord(new byte[15], 0, 15);
            for (int i = 2; i <= 15; i++) {
                store.addRecord(null, 0, 0);
            }
            store.closeRecordStore();
        } catch (Exception e) {
        }
    }

    /** Reads the settings record in the layout that saveSettings writes. */
    private static void readSettings() {
        if (!hasSaveSlot(2)) {
            return;
        }
        byte[] r = readSaveRecord(2);
        sfxVolume = r[0];
        musicVolume = r[1];
        tipsEnabled = r[2] != 0;
        difficultyLevel = r[3];
        moreGamesSeen = r[4] != 0;
        vibrationOn = r[6];
        randomThemeRolled = r[8];
    }
}
