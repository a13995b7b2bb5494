import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/**
 * The pitcher card (state 16, before each at-bat) after the CPU pinch-hit for its pitcher: the
 * CPU's pitcher slot is empty (currentPitchers[1] == -1) until the CPU fields again and names a reliever, so
 * while the CPU bats the card must show the fielding side's pitcher (the user's), not the empty
 * slot (this was an index -1 crash). Then the user's own pitcher slot empty with no relievers left:
 * the reliever list (state 28) comes up in place of the card, with no pitcher under the cursor
 * (this was an index -1 crash too).
 */
public class ReliefTest {

    @Before
    public void start() {
        // Each test starts the program afresh, so the slots set here do not reach another test.
        GameHarness.start("GloftBB07", 30000);
    }

    @After
    public void stop() {
        GameHarness.stop();
    }

    private static int gi(String name) {
        return GameHarness.getInt("GameScreen", name);
    }

    @Test
    public void pitcherCardAfterCpuPinchHitForItsPitcher() {
        final int F = GameHarness.FIRE;
        GameHarness.waitUntil("the loading steps", () -> gi("blinkCounter") > 10, 20000);
        GameHarness.tap(F);
        GameHarness.waitUntil("the main menu", () -> gi("topState") == 2 && gi("subState") == 2, 10000);
        GameHarness.waitFrames(5);
        GameHarness.tap(F);
        GameHarness.waitUntil("the match settings", () -> gi("subState") == 9, 10000);
        // Three innings (the default): a CPU hit in the bottom of the first does not end the game.
        GameHarness.waitFrames(5);
        // Faster frames: the match's ms waits (cards) are cut short by keys here, and the
        // situation under test does not depend on the frame length.
        GameHarness.set("GameScreen", "frameDelay", 10);
        // The loop sends at most 60 FIREs, 4 frames apart, through the set-up and the cards until
        // the match is in play (gameState 7).
        for (int i = 0; i < 60 && !(gi("topState") == 3 && gi("gameState") == 7); i++) {
            GameHarness.tap(F);
            GameHarness.waitFrames(4);
        }
        assertEquals("the user bats first, the CPU fields", 1, gi("activeTeam"));
        // Not under test: the top half is cut to its last out (the user takes every pitch).
        GameHarness.set("GameScreen", "outCount", 2);
        // The user never swings, so the half ends on the CPU's outs alone; 90 s leaves room for
        // that.
        GameHarness.waitUntil("the bottom half (the CPU bats)", () -> gi("activeTeam") == 0, 90000);
        // Not under test, set instead of played (it takes minutes: the CPU pinch-hits for its
        // pitcher at the pitcher's at-bat, tryAutoMove): the CPU's pitcher slot is empty.
        ((byte[]) GameHarness.get("GameScreen", "currentPitchers"))[1] = -1;
        // The first batter walks; the next batter's pitcher card is drawn.
        pitchBallsUntilTheNextBatter(18);
        assertEquals("past the next batter's pitcher card to the user's pitch (state 18)", 18, gi("gameState"));
        assertTrue("the CPU's pitcher slot stays empty until it fields",
                ((byte[]) GameHarness.get("GameScreen", "currentPitchers"))[1] == -1);

        // Set, not played: the user's pitcher was pinch-hit for (his slot is empty) after the last
        // reliever had been used (the bench pitchers' list is gone).
        ((byte[]) GameHarness.get("GameScreen", "currentPitchers"))[0] = -1;
        ((byte[][]) GameHarness.get("GameScreen", "reliefPitchers"))[0] = null;
        pitchBallsUntilTheNextBatter(28);
        assertEquals("the next batter's card asks for a reliever (state 28)", 28, gi("gameState"));
        GameHarness.waitFrames(10);
        assertTrue("the list is drawn and the game goes on", GameHarness.gameLoopRuns());
        assertEquals(28, gi("gameState"));
    }

    /**
     * The user pitches balls (a pitch, the aim held DOWN below the zone) until the batter is done and
     * the next batter's turn reaches that state (running is set by nextTurn).
     */
    private static void pitchBallsUntilTheNextBatter(int state) {
        // The batter in slot [1] when this starts; the wait ends only when a different batter is
        // up and the state has been reached.
        final int first = ((byte[]) GameHarness.get("GameScreen", "battingSlots"))[1];
        long end = System.currentTimeMillis() + 60000;
        // The loop also stops after 60 s, when the match is left, or when the game loop stops, so
        // the caller's assert reports the state reached.
        while (System.currentTimeMillis() < end && gi("topState") == 3 && GameHarness.gameLoopRuns()
                && !(gi("gameState") == state && ((byte[]) GameHarness.get("GameScreen", "battingSlots"))[1] != first)) {
            int gs = gi("gameState");
            // State 18 takes UP, 21 gets a ball below the zone, and the listed card states are
            // passed with FIRE. Any other state is just waited out.
            if (gs == 18) {
                GameHarness.tap(GameHarness.UP);
            } else if (gs == 21) {
                MatchTest.pitchBelowTheZone();
            } else if (gs == 8 || gs == 15 || gs == 16 || gs == 17 || gs == 48) {
                GameHarness.tap(GameHarness.FIRE);
            }
            GameHarness.waitFrames(2);
        }
    }
}
