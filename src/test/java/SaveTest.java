import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;
import org.junit.After;
import org.junit.Test;

/**
 * Saves (record store "GLBBSave", records 1-15) across a restart of the program: the options, a match
 * quit from the pause menu and continued from the main menu, a season's and a playoff's progress, and
 * starting over. Each test starts the program on an empty store (a first start).
 */
public class SaveTest {
    private static final String G = "GameScreen";

    @After
    public void stop() {
        // There is no @Before: each test starts the program itself on an empty store.
        GameHarness.stop();
    }

    private static int gi(String field) {
        return GameHarness.getInt(G, field);
    }

    private static int sub() {
        return gi("subState");
    }

    private static void tap(int key) {
        GameHarness.tap(key);
        GameHarness.waitFrames(4);
    }

    private static void taps(int... keys) {
        for (int key : keys) {
            tap(key);
        }
    }

    /** Title -> FIRE -> main menu, cursor on row 0. */
    private static void toMainMenu() {
        GameHarness.waitUntil("the title", () -> gi("topState") == 2 && sub() == 0, 20000);
        // The title shows before its loading steps are done; FIRE is sent only once blinkCounter
        // is past 10.
        GameHarness.waitUntil("the loading steps", () -> gi("blinkCounter") > 10, 20000);
        GameHarness.tap(GameHarness.FIRE);
        GameHarness.waitUntil("the main menu", () -> gi("topState") == 2 && sub() == 2, 10000);
        GameHarness.waitFrames(5);
    }

    private static void firstStart() {
        GameHarness.start("GloftBB07", 30000);
        toMainMenu();
    }

    /** The program stopped and started again on the same record store, then on to the main menu. */
    private static void restart() {
        GameHarness.restart("GloftBB07", 30000);
        toMainMenu();
    }

    private static boolean inPlay() {
        // The match is in play only at topState 3, subState 17 and gameState 6 to 49. The pause
        // menu (26) falls within that range.
        return gi("topState") == 3 && sub() == 17 && gi("gameState") > 5 && gi("gameState") < 50;
    }

    /** FIRE through the set-up, the load and the intro until the match is in play. */
    private static void fireUntilInPlay() {
        for (int i = 0; i < 60 && !inPlay(); i++) {
            tap(GameHarness.FIRE);
        }
        assertTrue("the match is in play", inPlay());
    }

    /**
     * Pause (right soft key), the "quit" row (last but one: substitution rows may come before it),
     * confirm with Yes: the match is saved and the main menu shows.
     */
    private static void quitFromPause() {
        tap(GameHarness.SOFT_RIGHT);
        assertEquals("pause menu", 26, gi("gameState"));
        // Quit is the last row but one, reached from row 0: with 4 labels, that is 2 DOWN taps.
        for (int i = ((String[]) GameHarness.get(G, "menuLabels")).length - 2; i > 0; i--) {
            tap(GameHarness.DOWN);
        }
        // FIRE picks quit, DOWN moves to Yes, and FIRE confirms.
        taps(GameHarness.FIRE, GameHarness.DOWN, GameHarness.FIRE);
        GameHarness.waitUntil("the main menu", () -> gi("topState") == 2 && sub() == 2, 5000);
    }

    /** Options screen: DOWN to the row, RIGHT until its value index is reached (a lost tap is tapped again). */
    private static void setOption(int row, int value) {
        for (int i = 0; i < 8 && ((int[]) GameHarness.get(G, "cursor"))[0] != row; i++) {
            tap(GameHarness.DOWN);
        }
        // At most 12 RIGHT taps are sent; the assert fails if the value is never reached.
        for (int i = 0; i < 12 && ((byte[]) GameHarness.get(G, "selectedOptions"))[row] != value; i++) {
            tap(GameHarness.RIGHT);
        }
        assertEquals(value, ((byte[]) GameHarness.get(G, "selectedOptions"))[row]);
    }

    /** In the main menu, DOWN until the cursor is on that row (the menu keeps the row last chosen). */
    private static void toRow(int row) {
        for (int i = 0; i < 9 && ((int[]) GameHarness.get(G, "cursor"))[0] != row; i++) {
            tap(GameHarness.DOWN);
        }
        assertEquals(row, ((int[]) GameHarness.get(G, "cursor"))[0]);
    }

    /** From the main menu: down to the mode's row, FIRE, wait for the continue/new prompt. */
    private static void openMode(int row, int prompt) {
        toRow(row);
        tap(GameHarness.FIRE);
        GameHarness.waitUntil("the continue/new prompt " + prompt, () -> sub() == prompt, 5000);
    }

    private static String teams() {
        // cursorPos holds the match's two teams.
        return Arrays.toString((byte[]) GameHarness.get(G, "cursorPos"));
    }

    /**
     * The match state a resumed match must have: teams, half inning, innings, outs, runs, time of day
     * and whether the random time of day has had its first roll (randomThemeRolled).
     */
    private static String matchState() {
        return teams() + " half " + gi("currentHalf") + " innings " + gi("inningsPerGame") + " outs " + gi("outCount")
                + " runs " + Arrays.toString((short[]) GameHarness.get(G, "scores")) + " time of day " + gi("timeOfDay")
                + " first random roll taken " + gi("randomThemeRolled");
    }

    /** Continue (row 0) in the prompt: the match record is restored (3,14) and the match is in play again. */
    private static void continueMatch(String saved) {
        tap(GameHarness.FIRE);
        assertEquals("loading the saved match", 14, sub());
        fireUntilInPlay();
        assertEquals(saved, matchState());
    }

    /** From the mode's settings: FIRE to its loading screen (season 23, playoffs 75), then wait for its hub (25). */
    private static void setUpToHub() {
        // FIRE stops at the loading screen, so no tap reaches the hub that follows.
        for (int i = 0; i < 8 && sub() != 23 && sub() != 75; i++) {
            tap(GameHarness.FIRE);
        }
        GameHarness.waitUntil("the hub", () -> sub() == 25, 15000);
    }

    private static String seasonProgress() {
        return gi("seasonDays") + " days, day " + gi("ballCount") + ", team " + gi("actionIndex") + ", schedule "
                + Arrays.deepToString((Object[]) GameHarness.get(G, "seasonSchedule"));
    }

    private static String bracket() {
        return Arrays.deepToString((Object[]) GameHarness.get(G, "playoffBracket"));
    }

    /**
     * The job: options set, then an exhibition, a season and a playoff match each quit from the pause
     * menu; after a restart the options are as set, and each mode's continue brings back its progress
     * and its match.
     */
    @Test
    public void optionsProgressAndQuitMatchesAreKeptAcrossRestart() {
        firstStart();
        // First start: no settings record, so both volumes start at 0 and vibration is off.
        assertEquals(0, gi("sfxVolume"));
        assertEquals(0, gi("musicVolume"));
        assertEquals(0, gi("vibrationOn"));
        // -1: no sound is playing.
        assertEquals("no menu music at volume 0", -1, gi("currentSoundId"));
        // Options is row 5 (row 3, more games, is listed on this build).
        for (int i = 0; i < 5; i++) {
            tap(GameHarness.DOWN);
        }
        tap(GameHarness.FIRE);
        assertEquals(4, sub());
        setOption(1, 2);                                // effects 20
        setOption(2, 1);                                // music 10
        setOption(3, 1);                                // vibration on
        tap(GameHarness.SOFT_LEFT);                     // back: saves the settings
        GameHarness.waitUntil("the main menu", () -> sub() == 2, 5000);

        // Exhibition (row 0; the cursor is back on row 0): innings 6, time of day random (its first
        // roll is the day), other teams, play, quit.
        tap(GameHarness.FIRE);
        assertEquals(9, sub());
        taps(GameHarness.DOWN, GameHarness.DOWN, GameHarness.RIGHT, GameHarness.DOWN, GameHarness.DOWN);
        taps(GameHarness.RIGHT, GameHarness.RIGHT, GameHarness.RIGHT, GameHarness.FIRE);
        taps(GameHarness.RIGHT, GameHarness.RIGHT, GameHarness.FIRE, GameHarness.LEFT);
        fireUntilInPlay();
        assertEquals("the random time of day rolled once", 1, gi("randomThemeRolled"));
        String exhibition = matchState();
        quitFromPause();
        // Season (row 1): set-up, hub, its own match, quit.
        toRow(1);
        tap(GameHarness.FIRE);
        setUpToHub();
        String season = seasonProgress();
        fireUntilInPlay();
        String seasonMatch = matchState();
        quitFromPause();
        // Playoffs (row 2): set-up, hub, its own match, quit.
        toRow(2);
        tap(GameHarness.FIRE);
        setUpToHub();
        assertEquals(4, gi("tier"));
        String playoffs = bracket();
        fireUntilInPlay();
        String playoffMatch = matchState();
        quitFromPause();

        restart();
        assertEquals(20, gi("sfxVolume"));
        assertEquals(10, gi("musicVolume"));
        assertEquals(1, gi("vibrationOn"));
        // The saved volumes took effect: the menu music now plays at once.
        assertEquals("the menu music starts with the main menu", 10, gi("currentSoundId"));

        // Each mode has its own prompt: exhibition 10, season 8, playoffs 56.
        openMode(0, 10);
        continueMatch(exhibition);
        quitFromPause();

        openMode(1, 8);
        tap(GameHarness.FIRE);                          // continue the season: its hub
        GameHarness.waitUntil("the season hub", () -> sub() == 25, 5000);
        // Seasons run on tier 2 and playoffs on tier 4.
        assertEquals(2, gi("tier"));
        assertEquals(season, seasonProgress());
        continueMatch(seasonMatch);                     // hub row 0 is now "continue"
        quitFromPause();

        openMode(2, 56);
        tap(GameHarness.FIRE);                          // continue the playoffs: its hub
        GameHarness.waitUntil("the playoff hub", () -> sub() == 25, 5000);
        assertEquals(4, gi("tier"));
        assertEquals(playoffs, bracket());
        continueMatch(playoffMatch);
    }

    /** "New" in the continue/new prompt asks first: No keeps the season, Yes erases it for good. */
    @Test
    public void startingOverErasesTheSeasonOnlyAfterConfirmation() {
        firstStart();
        // DOWN from row 0 reaches the season on row 1.
        taps(GameHarness.DOWN, GameHarness.FIRE);
        setUpToHub();
        tap(GameHarness.SOFT_LEFT);                     // back to the main menu, cursor on row 0
        GameHarness.waitUntil("the main menu", () -> sub() == 2, 5000);

        openMode(1, 8);
        taps(GameHarness.DOWN, GameHarness.FIRE);       // "new": the confirmation (15)
        // The No row comes first in the confirmation, so a bare FIRE keeps the season.
        assertEquals(15, sub());
        tap(GameHarness.FIRE);                          // No: back to the prompt
        GameHarness.waitUntil("the prompt again", () -> sub() == 8, 5000);
        taps(GameHarness.DOWN, GameHarness.FIRE);       // "new" again
        assertEquals(15, sub());
        taps(GameHarness.DOWN, GameHarness.FIRE);       // Yes: erased, a new season's set-up
        assertEquals(3, gi("topState"));
        assertEquals(19, sub());

        restart();
        toRow(1);
        // With no prompt shown, the erased season stayed gone across the restart.
        tap(GameHarness.FIRE);                          // no prompt: straight to the set-up
        assertEquals(3, gi("topState"));
        assertEquals(19, sub());
    }
}
