import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.FileWriter;
import java.lang.reflect.Array;
import javax.microedition.rms.RecordStore;
import org.junit.After;
import org.junit.Test;
import org.microemu.MIDletBridge;

/**
 * The menus: the main menu's rows and what each opens (options, help, about, more games, exit),
 * the continue / start-over prompts of saved modes, the hidden cheat code, and the options and
 * CHEATS rows of the pause menu. Mode 2 sub-states: 2 main menu, 4 options, 6 more games,
 * 8/10/56/63 prompts, 15/17/57/14 erase confirmations, 19 about, 21 help, 71 exit prompt.
 */
public class MenuTest {
    /**
     * Digit keys are sent as their character codes.
     */
    private static final int DIGIT_1 = '1', DIGIT_3 = '3', DIGIT_7 = '7', DIGIT_9 = '9';

    @After
    public void stop() {
        GameHarness.stop();
    }

    private static int mode() { return GameHarness.getInt("GameScreen", "topState"); }

    private static int sub() { return GameHarness.getInt("GameScreen", "subState"); }

    private static int gameState() { return GameHarness.getInt("GameScreen", "gameState"); }

    /**
     * Element 0 of the cursor array is the current list's row. Array.get reads it whatever the
     * primitive element type.
     */
    private static int cursor() { return ((Number) Array.get(GameHarness.get("GameScreen", "cursor"), 0)).intValue(); }

    private static void waitSub(int mode, int sub) {
        GameHarness.waitUntil("state " + mode + "." + sub, () -> mode() == mode && sub() == sub, 20000);
        // Two more frames let the new screen run once before the next key.
        GameHarness.waitFrames(2);
    }

    private static void key(int code) {
        GameHarness.tap(code);
        GameHarness.waitFrames(2);
    }

    /**
     * One byte per options row. Rows 0-3 are tips, effects, music and vibration, as the options
     * test below sets them.
     */
    private static int flag(int row) { return ((byte[]) GameHarness.get("GameScreen", "selectedOptions"))[row]; }

    /**
     * Up to 3 presses, each followed by up to 3 s of polling every 10 ms. A press is repeated only
     * while nothing has shown, and the assert fails if it never shows.
     */
    private static void keyUntil(int code, java.util.function.BooleanSupplier shown) {
        for (int i = 0; i < 3 && !shown.getAsBoolean(); i++) {
            key(code);
            long end = System.currentTimeMillis() + 3000;
            while (!shown.getAsBoolean() && System.currentTimeMillis() < end) GameHarness.sleep(10);
        }
        assertTrue(shown.getAsBoolean());
    }

    /** Starts the MIDlet, passes the title and waits for the main menu. */
    private static void toMainMenu(String... launcherArgs) {
        // The launcher arguments go to the harness; the descriptor test passes a properties file
        // this way.
        GameHarness.start("GloftBB07", 30000, launcherArgs);
        // Sub-state 0 is the title; FIRE is sent only after its loading steps.
        GameHarness.waitUntil("the title's loading steps", () -> sub() == 0 && GameHarness.getInt("GameScreen", "blinkCounter") > 10, 20000);
        key(GameHarness.FIRE);
        waitSub(2, 2);
    }

    /** Moves the main-menu cursor to row (the visible row, rows wrap) and confirms. */
    private static void choose(int row) {
        while (cursor() != row) key(GameHarness.DOWN);
        key(GameHarness.FIRE);
    }

    private static byte[] record(int id) throws Exception {
        // The store is opened with createIfNecessary false, so it must already exist from the
        // game's own writes; otherwise RecordStoreNotFoundException is thrown.
        RecordStore store = RecordStore.openRecordStore("GLBBSave", false);
        try {
            return store.getRecord(id);
        } finally {
            store.closeRecordStore();
        }
    }

    /** Marks save slots in use in record 1, as the game's writes do. */
    private static void markSaved(int... slots) throws Exception {
        RecordStore store = RecordStore.openRecordStore("GLBBSave", false);
        byte[] flags = store.getRecord(1);
        // Slot s is byte s - 1 of record 1; for example, slot 11 is flags[10].
        for (int s : slots) flags[s - 1] = 1;
        store.setRecord(1, flags, 0, flags.length);
        store.closeRecordStore();
    }

    private static boolean midletEnded() {
        // A null MIDlet context is taken as the MIDlet having ended.
        return MIDletBridge.getMIDletContext(GameHarness.midlet()) == null;
    }

    /** The player's round of the main menu: options, help, about, more games, cheat code, exit. */
    @Test
    public void mainMenuRowsOpenTheirScreensAndLeadBack() throws Exception {
        toMainMenu();
        // Up from the first row wraps to Exit, the last one.
        key(GameHarness.UP);
        // Nine rows, 0..8, with Exit at 8.
        assertEquals(8, cursor());
        key(GameHarness.DOWN);
        assertEquals(0, cursor());

        // Options: tips on, effects 20, music 10, vibration on; back saves record 2.
        choose(5);
        waitSub(2, 4);
        // A sound preview can hold the game thread long enough to lose a key: each step is
        // pressed until it shows.
        keyUntil(GameHarness.RIGHT, () -> flag(0) == 1);
        keyUntil(GameHarness.DOWN, () -> cursor() == 1);
        keyUntil(GameHarness.RIGHT, () -> flag(1) == 1);
        keyUntil(GameHarness.RIGHT, () -> flag(1) == 2);
        keyUntil(GameHarness.DOWN, () -> cursor() == 2);
        keyUntil(GameHarness.RIGHT, () -> flag(2) == 1);
        keyUntil(GameHarness.DOWN, () -> cursor() == 3);
        keyUntil(GameHarness.RIGHT, () -> flag(3) == 1);
        keyUntil(GameHarness.SOFT_LEFT, () -> sub() != 4);
        waitSub(2, 2);
        // The volumes are 10 per step: effects flag 2 gives 20, and music flag 1 gives 10.
        assertEquals(20, GameHarness.getInt("GameScreen", "sfxVolume"));
        assertEquals(10, GameHarness.getInt("GameScreen", "musicVolume"));
        assertEquals(1, GameHarness.getInt("GameScreen", "vibrationOn"));
        assertTrue((Boolean) GameHarness.get("GameScreen", "tipsEnabled"));
        byte[] settings = record(2);
        // Record 2 is 9 bytes: 0 effects, 1 music, 2 vibration and 6 tips; byte 4 is the More
        // games visit checked below.
        assertEquals(9, settings.length);
        assertEquals(20, settings[0]);
        assertEquals(10, settings[1]);
        assertEquals(1, settings[2]);
        assertEquals(1, settings[6]);

        // Help: 12 pages, right / FIRE forward, left back, clamped at both ends; right soft key leaves.
        choose(6);
        waitSub(2, 21);
        // Thirteen presses on 12 pages show the clamp at page 11. Alternating RIGHT and FIRE
        // checks that both move forward.
        for (int i = 0; i < 13; i++) key(i % 2 == 0 ? GameHarness.RIGHT : GameHarness.FIRE);
        assertEquals(11, GameHarness.getInt("GameScreen", "bufferedKey"));
        key(GameHarness.LEFT);
        assertEquals(10, GameHarness.getInt("GameScreen", "bufferedKey"));
        key(GameHarness.SOFT_RIGHT);
        waitSub(2, 2);

        // About: 16 pages (string ids 11927552..67), clamped; right soft key leaves.
        choose(7);
        waitSub(2, 19);
        // Here bufferedKey holds the shown page's string id, and LEFT on the first page keeps it.
        assertEquals(11927552, GameHarness.getInt("GameScreen", "bufferedKey"));
        key(GameHarness.LEFT);
        assertEquals(11927552, GameHarness.getInt("GameScreen", "bufferedKey"));
        // Seventeen presses for 15 steps stop at 11927567, the 16th page.
        for (int i = 0; i < 17; i++) key(GameHarness.RIGHT);
        assertEquals(11927567, GameHarness.getInt("GameScreen", "bufferedKey"));
        key(GameHarness.SOFT_RIGHT);
        waitSub(2, 2);

        // More games: no descriptor links. Categories 0-2 and 6 only need a link that is not
        // "del", so the row is shown; their pages have no link, and confirming opens nothing.
        assertTrue((Boolean) GameHarness.get("GameScreen", "allowContinue"));
        choose(3);
        waitSub(2, 6);
        // backgroundScroll holds the shown category; RIGHT must change it.
        int category = GameHarness.getInt("GameScreen", "backgroundScroll");
        key(GameHarness.RIGHT);
        GameHarness.waitFrames(2);
        assertTrue(category != GameHarness.getInt("GameScreen", "backgroundScroll"));
        key(GameHarness.FIRE);
        // With no link on the page, confirming sets no pending exit.
        assertFalse((Boolean) GameHarness.get("GameScreen", "exitPending"));
        assertTrue("first visit remembered", (Boolean) GameHarness.get("GameScreen", "moreGamesSeen"));
        // The first visit is stored in byte 4 of record 2.
        assertEquals(1, record(2)[4]);
        key(GameHarness.SOFT_LEFT);
        waitSub(2, 2);
        // The menu's "new" marker is off now; the Exhibition set-up's difficulty is its own value.
        choose(0);
        waitSub(3, 9);
        assertEquals(0, GameHarness.getInt("GameScreen", "cellCount"));
        key(GameHarness.SOFT_LEFT);
        waitSub(2, 2);

        // The cheat code 1 9 7 3 twice turns the cheats on (the pause menu then lists CHEATS).
        assertFalse((Boolean) GameHarness.get("GameScreen", "cheatsOn"));
        // The eight digits are typed straight on the main menu, with no FIRE.
        for (int i = 0; i < 2; i++) {
            key(DIGIT_1);
            key(DIGIT_9);
            key(DIGIT_7);
            key(DIGIT_3);
        }
        assertTrue("cheats on", (Boolean) GameHarness.get("GameScreen", "cheatsOn"));

        // Exit: No (the default choice) goes back; Yes ends the MIDlet.
        choose(8);
        waitSub(2, 71);
        // FIRE on the default No returns to the menu.
        key(GameHarness.FIRE);
        waitSub(2, 2);
        choose(8);
        waitSub(2, 71);
        key(GameHarness.DOWN);
        // FIRE is pressed and not released; the wait needs only the MIDlet's end.
        GameHarness.press(GameHarness.FIRE);
        GameHarness.waitUntil("the MIDlet to end", MenuTest::midletEnded, 5000);
        // The game loop's flag is down once the MIDlet has ended.
        assertFalse((Boolean) GameHarness.get("GameScreen", "gameRunning"));
    }

    /** A saved season asks continue / start over; the others are asked the same way per mode. */
    @Test
    public void savedModesAskToContinueOrStartOver() throws Exception {
        toMainMenu();
        // A new season: settings, team, schedule, then the hub writes the season's records.
        choose(1);
        waitSub(3, 19);
        key(GameHarness.FIRE);
        waitSub(3, 21);
        key(GameHarness.FIRE);
        waitSub(3, 25);
        // A new season marks slot 5 (byte 4) in record 1.
        assertEquals(1, record(1)[4]);
        key(GameHarness.SOFT_LEFT);
        waitSub(2, 2);

        // Season row: the prompt (7 -> 8); back returns to the main menu.
        choose(1);
        // Sub-state 8 is the season's continue / start-over prompt.
        waitSub(2, 8);
        key(GameHarness.SOFT_LEFT);
        waitSub(2, 2);
        // Continue opens the hub.
        choose(1);
        waitSub(2, 8);
        key(GameHarness.FIRE);
        waitSub(3, 25);
        key(GameHarness.SOFT_LEFT);
        waitSub(2, 2);
        // Start over asks to erase: No returns to the prompt, Yes clears slots 4-8 and starts anew.
        choose(1);
        waitSub(2, 8);
        key(GameHarness.DOWN);
        key(GameHarness.FIRE);
        waitSub(2, 15);
        // FIRE on the erase confirmation's default No goes back to prompt 8.
        key(GameHarness.FIRE);
        waitSub(2, 8);
        key(GameHarness.DOWN);
        key(GameHarness.FIRE);
        waitSub(2, 15);
        key(GameHarness.DOWN);
        key(GameHarness.FIRE);
        waitSub(3, 19);
        // Bytes 3..7 are slots 4-8, and all must be 0.
        assertArrayEquals(new byte[5], java.util.Arrays.copyOfRange(record(1), 3, 8));
        key(GameHarness.SOFT_LEFT);
        waitSub(2, 2);

        // Exhibition (slot 3), Playoffs (slot 11), Derby (slot 15): prompt, erase confirmation,
        // Yes clears the slot and opens the mode's set-up.
        markSaved(3, 11, 15);
        // Each row holds the menu row, the prompt, the erase confirmation and the slot, then the
        // set-up sub-state minus one in the last column. For example, Exhibition is row 0, prompt
        // 10, confirmation 17, slot 3 and set-up 3.9.
        int[][] modes = {{0, 10, 17, 3, 3, 8}, {2, 56, 57, 11, 3, 18}, {4, 63, 14, 15, 3, 82}};
        for (int[] m : modes) {
            choose(m[0]);
            waitSub(2, m[1]);
            key(GameHarness.DOWN);
            key(GameHarness.FIRE);
            waitSub(2, m[2]);
            key(GameHarness.SOFT_LEFT); // back = No
            waitSub(2, m[1]);
            key(GameHarness.DOWN);
            key(GameHarness.FIRE);
            waitSub(2, m[2]);
            // In this confirmation, Yes is reached with UP.
            key(GameHarness.UP);
            key(GameHarness.FIRE);
            GameHarness.waitUntil("mode " + m[0] + " set-up", () -> mode() == 3, 10000);
            assertEquals("slot " + m[3] + " cleared", 0, record(1)[m[3] - 1]);
            if (m[0] == 4) break; // the derby's set-up (3.82 on) is the derby's job
            // For example, Playoffs waits for 3.(18 + 1) = 3.19.
            waitSub(3, m[5] + 1);
            key(GameHarness.SOFT_LEFT);
            waitSub(2, 2);
        }
    }

    /** With a descriptor that sets links, More games lists them and confirming opens one and ends the MIDlet. */
    @Test
    public void moreGamesOpensADescriptorLink() throws Exception {
        // deleteOnExit removes the descriptor when the JVM ends.
        File jad = File.createTempFile("menutest", ".jad");
        jad.deleteOnExit();
        try (FileWriter w = new FileWriter(jad)) {
            // A link of "del" deletes its category; RBPF and DOFE carry links.
            w.write("MIDlet-Name: Baseball\nMIDlet-Version: 1.0.0\nMIDlet-Vendor: Baseball developers\n"
                    + "MIDlet-1: Baseball, , GloftBB07\nURL-RBPF: http://localhost/rbpf\nURL-GANG: del\nURL-MHMP: del\n"
                    + "URL-WH-DOFE: http://localhost/dofe\nURL-OPERATOR: del\n");
        }
        // The descriptor path is handed to the launcher as its properties source.
        toMainMenu("--propertiesjad", jad.getAbsolutePath());
        choose(3);
        waitSub(2, 6);
        // Pages: category 0 (RBPF) and category 3 (one item, DOFE); GANG, MHMP and OPERATOR are
        // deleted, SPORTS and the BS items have no link.
        java.util.Set<Integer> seen = new java.util.TreeSet<Integer>();
        // Four RIGHT steps cover the pages, and the set keeps each category once.
        for (int i = 0; i < 4; i++) {
            seen.add(GameHarness.getInt("GameScreen", "backgroundScroll"));
            key(GameHarness.RIGHT);
            GameHarness.waitFrames(2);
        }
        assertEquals("[0, 3]", seen.toString());
        while (GameHarness.getInt("GameScreen", "backgroundScroll") != 3) key(GameHarness.RIGHT);
        GameHarness.waitFrames(2);
        assertEquals("http://localhost/dofe", GameHarness.get("GameScreen", "currentUrl"));
        key(GameHarness.FIRE);
        // Confirming a page with a link sets exitPending; the left soft key withdraws it.
        assertTrue((Boolean) GameHarness.get("GameScreen", "exitPending"));
        key(GameHarness.SOFT_LEFT);
        assertFalse((Boolean) GameHarness.get("GameScreen", "exitPending"));
        key(GameHarness.FIRE);
        // FIRE again, then a held FIRE, confirm the exit.
        GameHarness.press(GameHarness.FIRE);
        GameHarness.waitUntil("the MIDlet to end", MenuTest::midletEnded, 5000);
        // The game loop must stop with the MIDlet, not outlive it.
        GameHarness.waitUntil("the game's loop to end with it", () -> !GameHarness.gameLoopRuns(), 3000);
    }

    /** In a match the pause menu opens the same options, which return to it, and lists CHEATS once the code is given. */
    @Test
    public void pauseMenuOptionsAndCheats() {
        toMainMenu();
        for (int i = 0; i < 2; i++) {
            key(DIGIT_1);
            key(DIGIT_9);
            key(DIGIT_7);
            key(DIGIT_3);
        }
        assertTrue("cheats on", (Boolean) GameHarness.get("GameScreen", "cheatsOn"));
        // Exhibition with its defaults: settings, both teams, uniforms, Play.
        choose(0);
        waitSub(3, 9);
        key(GameHarness.FIRE);
        waitSub(3, 11);
        key(GameHarness.FIRE);
        key(GameHarness.FIRE);
        waitSub(3, 76);
        key(GameHarness.FIRE);
        waitSub(3, 73);
        key(GameHarness.FIRE);
        // The first pitch is under way either as the CPU's wind-up (6, 61) or as the user's pitch
        // choice (18).
        GameHarness.waitUntil("the first pitch", () -> sub() == 17 && (gameState() == 6 || gameState() == 61 || gameState() == 18), 30000);
        key(GameHarness.SOFT_RIGHT);
        GameHarness.waitUntil("the pause menu", () -> gameState() == 26, 5000);
        String[] rows = (String[]) GameHarness.get("GameScreen", "menuLabels");
        assertEquals("CHEATS", rows[rows.length - 1]);
        // The options' array is null until the options are opened from here.
        assertNull(GameHarness.get("GameScreen", "selectedOptions"));
        key(GameHarness.DOWN);
        key(GameHarness.FIRE);
        GameHarness.waitUntil("the options", () -> gameState() == 31, 5000);
        key(GameHarness.DOWN);
        key(GameHarness.RIGHT);
        // One step raises effects to 10, at 10 per step as in the main-menu options.
        assertEquals(10, GameHarness.getInt("GameScreen", "sfxVolume"));
        key(GameHarness.SOFT_LEFT);
        GameHarness.waitUntil("back in the pause menu", () -> gameState() == 26, 5000);
        // Sub-state 17 still holds: the options did not leave the match.
        assertEquals(17, sub());
    }
}
