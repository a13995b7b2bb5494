import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/**
 * Exhibition: main menu row 0 -> match settings (3,9) -> team selection (3,11) -> uniforms (3,76) ->
 * pre-match menu (3,73) with the line-up (3,68) and starting-pitcher (3,74) editors -> Play -> load
 * steps and intro (3,13) -> the match (3,17) up to the first pitch. The tests run in name order on
 * one MIDlet: the back-out rules first, the whole set-up last (it ends inside the match).
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class ExhibitionTest {

    /**
     * Every lookup below names this class; the game keeps the state these tests read in its static
     * fields.
     */
    private static final String GS = "GameScreen";

    @BeforeClass
    public static void start() {
        GameHarness.start("GloftBB07", 30000);
        // FIRE is sent only once the loading state (topState 2) has blinked for more than ten
        // frames.
        GameHarness.waitUntil("the loading steps", () -> GameHarness.getInt(GS, "topState") == 2
                && GameHarness.getInt(GS, "blinkCounter") > 10, 20000);
        GameHarness.tap(GameHarness.FIRE);
        waitMainMenu();
    }

    @AfterClass
    public static void stop() {
        GameHarness.stop();
    }

    private static void waitMainMenu() {
        waitSub(2, 2);
        // The menu's first frame only draws; keys are read from the next one.
        GameHarness.waitFrames(5);
    }

    private static void waitSub(int mode, int sub) {
        // The message is built once, when the wait starts, so its "is" part shows the state before
        // the wait, not at the timeout.
        GameHarness.waitUntil("state " + mode + "." + sub + " (is " + GameHarness.getInt(GS, "topState") + "."
                + GameHarness.getInt(GS, "subState") + ")", () -> GameHarness.getInt(GS, "topState") == mode
                && GameHarness.getInt(GS, "subState") == sub, 10000);
    }

    /** Taps the keys in order, a few frames apart, then waits for (3, sub). */
    private static void keys(int sub, int... codes) {
        for (int c : codes) {
            GameHarness.tap(c);
            GameHarness.waitFrames(3);
        }
        // Each tap takes four frames, plus three here, so each key costs about seven frames before
        // the wait for (3, sub).
        waitSub(3, sub);
    }

    private static byte[] bytes(String name) {
        return (byte[]) GameHarness.get(GS, name);
    }

    private static byte[] lineUp() {
        // Row 0 of lineups is the team checked here. The array returned is the game's own, so
        // later edits by the game show in it.
        return ((byte[][]) GameHarness.get(GS, "lineups"))[0];
    }

    /** Back out of team selection and settings: each Back goes one step up, and the main menu resets the defaults. */
    @Test
    public void a_backOutOfTheSetUp() {
        final int F = GameHarness.FIRE, D = GameHarness.DOWN, R = GameHarness.RIGHT, BACK = GameHarness.SOFT_LEFT;
        keys(9, F);
        keys(9, D, D, R);                       // innings: 3 -> 6
        keys(11, F);
        assertEquals(6, GameHarness.getInt(GS, "inningsPerGame"));
        keys(11, F);                            // slot 0 -> slot 1
        assertEquals(1, first(GameHarness.get(GS, "cursor")));
        keys(11, BACK);                         // slot 1 -> slot 0
        assertEquals(0, first(GameHarness.get(GS, "cursor")));
        keys(9, BACK);                          // slot 0 -> the settings, rebuilt from the chosen values
        assertEquals("innings row shows 6 (option 3)", 3, bytes("selectedOptions")[2]);
        // A plain tap: keys() would wait for topState 3, which the main menu (2.2) never reaches.
        GameHarness.tap(BACK);
        waitMainMenu();
        assertEquals("the main menu resets the innings", 3, GameHarness.getInt(GS, "inningsPerGame"));
        assertEquals("and the home side", 1, GameHarness.getInt(GS, "bonusA"));
    }

    private static int first(Object array) {
        return ((Number) java.lang.reflect.Array.get(array, 0)).intValue();
    }

    /** The whole set-up as a player does it, up to the user's first pitch. */
    @Test
    public void b_exhibitionStartsMatch() {
        final int F = GameHarness.FIRE, D = GameHarness.DOWN, L = GameHarness.LEFT,
                R = GameHarness.RIGHT, BACK = GameHarness.SOFT_LEFT;
        keys(9, F);
        keys(9, D, D, R, D, R);                 // 6 innings; side 0: the user's team is at home
        keys(11, F);
        keys(11, R, F);                         // user's team 18 -> 19
        keys(11, L, L);                         // CPU team 25 -> 23
        keys(76, F);                            // uniforms
        keys(73, F);                            // pre-match menu
        assertArrayEquals(new byte[] {19, 23}, bytes("cursorPos"));

        // Cloned because lineUp() returns the live array that the swap changes in place. Without
        // the copy, before would change with it.
        byte[] before = lineUp().clone();
        keys(68, D, F);                         // Line-up
        keys(68, F, D, F);                      // swap the first two batters
        keys(73, BACK);
        assertEquals(before[1], lineUp()[0]);
        assertEquals(before[0], lineUp()[1]);

        keys(74, D, D, F);                      // Pitcher (the menu comes back on row 0)
        keys(74, F, D, F);                      // pick the second bench pitcher: confirm dialog
        keys(74, F);                            // "No" is the default answer
        assertEquals(0, bytes("currentPitchers")[0]);
        keys(74, F, D, F, D, F);                // again, and answer "Yes"
        assertEquals(2, bytes("currentPitchers")[0]);
        // Pitcher 2 fills batting slot 8 as 11 + 2 = 13.
        assertEquals(11 + 2, lineUp()[8]);       // the pitcher's spot in the line-up follows
        keys(73, BACK);

        keys(13, F);                            // Play
        waitSub(3, 17);
        // Intro states 53..56 and the at-bat cards 16/17 are timed; FIRE only shortens them.
        GameHarness.waitUntil("the user's first pitch (gameState 18)", () -> {
            if (GameHarness.getInt(GS, "gameState") == 18) return true;
            GameHarness.tap(F);
            GameHarness.waitFrames(6);
            return false;
        }, 60000);

        assertEquals(6, GameHarness.getInt(GS, "inningsPerGame"));
        assertArrayEquals(new byte[] {19, 23}, bytes("cursorPos"));
        assertEquals("the user's team fields first", 0, GameHarness.getInt(GS, "activeTeam"));
        // anchorY picks the batting side's score, as FieldingTest.runs uses it; 1 means the CPU
        // bats first.
        assertEquals(1, GameHarness.getInt(GS, "anchorY"));
        assertEquals(2, bytes("currentPitchers")[0]);
        assertEquals(before[1], lineUp()[0]);
        assertEquals(before[0], lineUp()[1]);
    }
}
