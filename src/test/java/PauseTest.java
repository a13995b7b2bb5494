import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Array;
import org.junit.After;
import org.junit.Test;

/**
 * The pause menu in a match (right soft key, gameState 26): the pinch hitter and the pitcher change
 * put the new player in the line-up the match uses and play goes on; the CHEATS editor (code 1973
 * twice in the main menu) puts a runner on first, sets the outs and keeps them at 0 with Unlimited
 * Outs; its hotkeys '*' (a run for the batting side) and '1' (team 0 wins); the pinch runner then
 * replaces the runner; back resumes. A match so ended goes through the box score to the main menu,
 * and the next exhibition starts from there. Options, quit and the CHEATS row itself are MenuTest's
 * and SaveTest's.
 */
public class PauseTest {

    @After
    public void stop() {
        GameHarness.stop();
    }

    private static int gi(String name) { return GameHarness.getInt("GameScreen", name); }

    private static int gameState() { return gi("gameState"); }

    private static void key(int code) {
        GameHarness.tap(code);
        GameHarness.waitFrames(3);
    }

    /**
     * Reads a public int field. A checked failure is rethrown unchecked so the helper works inside
     * lambdas.
     */
    private static int field(Object actor, String name) {
        try {
            return actor.getClass().getField(name).getInt(actor);
        } catch (ReflectiveOperationException e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * Actor pool slots used here: 1 is the pitcher, and 10..13 are runners.
     */
    private static Object actor(int slot) { return Array.get(GameHarness.get("GameScreen", "actorPool"), slot); }

    /** The runner actor (slots 10..13) whose base is 1, or null. */
    private static Object runnerOnFirst() {
        for (int slot = 10; slot < 14; slot++) {
            Object a = actor(slot);
            if (a != null && field(a, "currentBase") == 1) return a;
        }
        return null;
    }

    /**
     * Index 0 of each per-team list is read as the user's team.
     */
    private static byte[] list(String name) { return ((byte[][]) GameHarness.get("GameScreen", name))[0]; }

    private static String[] rows() { return (String[]) GameHarness.get("GameScreen", "menuLabels"); }

    /** Main menu -> Exhibition; cheats and side 0 (the user fields first) as asked; FIRE up to the first pitch. */
    private static void toFirstPitch(boolean cheats, boolean userFields) {
        GameHarness.start("GloftBB07", 30000);
        GameHarness.waitUntil("the loading steps", () -> gi("blinkCounter") > 10, 20000);
        key(GameHarness.FIRE);
        GameHarness.waitUntil("the main menu", () -> gi("topState") == 2 && gi("subState") == 2, 10000);
        GameHarness.waitFrames(5);
        if (cheats) {
            // The cheat code is sent as eight character keys.
            for (int i = 0; i < 8; i++) key("19731973".charAt(i));
            assertTrue("cheats on", (Boolean) GameHarness.get("GameScreen", "cheatsOn"));
        }
        exhibitionToFirstPitch(userFields);
    }

    /** From the main menu: Exhibition, the settings (side 0 if asked), FIRE up to the first pitch. */
    private static void exhibitionToFirstPitch(boolean userFields) {
        key(GameHarness.FIRE);
        GameHarness.waitUntil("the settings", () -> gi("subState") == 9, 10000);
        GameHarness.waitFrames(5);
        // Three DOWNs reach the side row, and RIGHT picks side 0 so the user fields first.
        if (userFields) {
            key(GameHarness.DOWN);
            key(GameHarness.DOWN);
            key(GameHarness.DOWN);
            key(GameHarness.RIGHT);
        }
        // 18 is the user choosing a pitch; 7 is the CPU pitching to the user.
        int first = userFields ? 18 : 7;
        // An 80-key cap, after which the assert reports the state reached.
        for (int i = 0; i < 80 && !(gi("topState") == 3 && gameState() == first); i++) key(GameHarness.FIRE);
        assertEquals("the first pitch", first, gameState());
    }

    private static void pause() {
        key(GameHarness.SOFT_RIGHT);
        GameHarness.waitUntil("the pause menu", () -> gameState() == 26, 5000);
    }

    /** In list 27/28/29: FIRE picks the player on the field, FIRE the first bench entry, DOWN FIRE = yes. */
    private static void substituteFirstBenchEntry(int list) {
        // Lists: 27 pinch hitter, 28 pitcher, 29 pinch runner.
        GameHarness.waitUntil("list " + list, () -> gameState() == list, 5000);
        key(GameHarness.FIRE);
        key(GameHarness.FIRE);
        // DOWN then FIRE answers yes to the swap.
        key(GameHarness.DOWN);
        key(GameHarness.FIRE);
    }

    /** Waits for state, pressing FIRE on the player and batter cards (16, 17) to skip them. */
    private static void resumeTo(int state) {
        // The close-up and wipe come first; the loop below starts only after them.
        GameHarness.waitUntil("the close-up and wipe (35 -> 34)", () -> gameState() == 34 || gameState() == 62, 5000);
        long end = System.currentTimeMillis() + 20000;
        while (gameState() != state && System.currentTimeMillis() < end) {
            // The cards wait on FIRE, and up to 20 s is allowed in all.
            if (gameState() == 16 || gameState() == 17) GameHarness.tap(GameHarness.FIRE);
            GameHarness.waitFrames(2);
        }
        assertEquals("play goes on", state, gameState());
    }

    @Test
    public void pinchHitterAndPitcherChange() {
        // The user bats: at the CPU's pitch (7) with a 0-0 count the menu lists the pinch hitter.
        toFirstPitch(false, false);
        // Kept to check that the swap keeps the same batting slot.
        int slot = ((byte[]) GameHarness.get("GameScreen", "battingSlots"))[0];
        int hitter = list("benchHitters")[0];
        pause();
        // At a 0-0 count with the user batting, there are five rows.
        assertEquals(5, rows().length); // resume, pinch hitter, options, quit, exit
        key(GameHarness.DOWN);
        key(GameHarness.FIRE);
        substituteFirstBenchEntry(27);
        resumeTo(7);
        assertEquals("the line-up slot", hitter, list("lineups")[slot]);
        assertEquals("the batter at the plate", hitter, field(GameHarness.get("GameScreen", "currentTeam"), "unitIndex"));
        assertEquals("same batting slot", slot, ((byte[]) GameHarness.get("GameScreen", "battingSlots"))[0]);
        GameHarness.stop();

        // The user fields: choosing the pitch (18) the menu lists the pitcher change.
        toFirstPitch(false, true);
        int pitcher = list("reliefPitchers")[0];
        // The reliever must differ from the starter, or the checks after the swap would pass with
        // no change.
        assertNotEquals(pitcher, field(actor(1), "unitIndex"));
        pause();
        key(GameHarness.DOWN);
        key(GameHarness.FIRE);
        substituteFirstBenchEntry(28);
        resumeTo(18);
        assertEquals("the pitcher on the mound", pitcher, field(actor(1), "unitIndex"));
        // The stats row is unitIndex - 11; for example, unit 12 uses row 1.
        assertEquals("the pitcher's row of pitches", pitcher - 11, gi("pitcherStatsRow"));
        // He pitches: pitch type, aim, the two meter presses, the delivery.
        key(GameHarness.UP);
        GameHarness.waitUntil("the aim", () -> gameState() == 21, 5000);
        key(GameHarness.FIRE);
        GameHarness.waitUntil("the meter", () -> gameState() == 48, 5000);
        // FIRE until the meter is left, with at most 20 presses.
        for (int i = 0; i < 20 && gameState() == 48; i++) key(GameHarness.FIRE);
        GameHarness.waitUntil("the delivery or its outcome", () -> gameState() != 48 && gameState() != 21, 5000);
        assertEquals(pitcher, field(actor(1), "unitIndex"));
    }

    @Test
    public void cheatsEditorAndPinchRunner() {
        toFirstPitch(true, false);
        // Back resumes the pitch where it was paused.
        pause();
        key(GameHarness.SOFT_LEFT);
        // Resume returns at once to the paused state, with no scene first.
        assertEquals(7, gameState());
        pause();
        assertEquals("CHEATS", rows()[rows().length - 1]);
        // UP from row 0 wraps to CHEATS, the last row.
        key(GameHarness.UP); // wraps to the last row
        key(GameHarness.FIRE);
        GameHarness.waitUntil("the cheat editor", () -> gameState() == 60, 5000);
        // Runner on first: On puts a runner there.
        key(GameHarness.RIGHT);
        assertNotNull(runnerOnFirst());
        assertEquals(1, GameHarness.getInt("Actor", "runnerCount"));
        // Outs: 2 sets the outs; Unlimited Outs (the row above) then holds them at 0.
        for (int i = 0; i < 4; i++) key(GameHarness.DOWN);
        key(GameHarness.RIGHT);
        key(GameHarness.RIGHT);
        assertEquals(2, gi("outCount"));
        key(GameHarness.UP);
        key(GameHarness.RIGHT);
        assertEquals(0, gi("outCount"));
        key(GameHarness.SOFT_LEFT);
        GameHarness.waitUntil("back in the pause menu", () -> gameState() == 26, 5000);
        // The runner brings the pinch runner: resume, pinch hitter, pinch runner, options, quit, exit, CHEATS.
        assertEquals(7, rows().length);
        // '*' scores a run for the batting side (the user).
        key('*');
        // Scores are read user first: one run for the user and none for the CPU.
        assertArrayEquals(new short[] {1, 0}, (short[]) GameHarness.get("GameScreen", "scores"));
        int runner = list("benchHitters")[0];
        key(GameHarness.DOWN);
        key(GameHarness.DOWN);
        key(GameHarness.FIRE);
        substituteFirstBenchEntry(29);
        resumeTo(7);
        Object onFirst = runnerOnFirst();
        assertEquals("the runner on first", runner, field(onFirst, "unitIndex"));
        assertEquals(0, gi("outCount"));
        // '1' in the pause menu gives the user the game (37, team 0 one run ahead).
        pause();
        key('1');
        // Either the end state 37 or its result screen 13 counts.
        GameHarness.waitUntil("the game end", () -> gameState() == 37 || gameState() == 13, 5000);
    }

    @Test
    public void nextExhibitionAfterTheBoxScore() {
        // The match is not the job here: the '1' hotkey ends it (team 0 wins).
        toFirstPitch(true, false);
        pause();
        key('1');
        // FIRE through the end and result screens to the box score; '5' pages it out to the main menu.
        for (int i = 0; i < 300 && gameState() != 58; i++) {
            // The end and result screens wait on FIRE; the loop is capped at 300 steps.
            if (gameState() == 37 || gameState() == 13 || gameState() == 14) GameHarness.tap(GameHarness.FIRE);
            GameHarness.waitFrames(3);
        }
        // '5' pages through the box score and then leaves it.
        for (int i = 0; i < 20 && gi("topState") != 2; i++) key('5');
        GameHarness.waitUntil("the main menu again", () -> gi("topState") == 2 && gi("subState") == 2, 10000);
        GameHarness.waitFrames(5);
        // The next exhibition's settings open on the options the player chose (no leftover from the match).
        exhibitionToFirstPitch(false);
    }
}
