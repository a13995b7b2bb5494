import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/**
 * The pitcher card (state 16, before each at-bat) after the CPU pinch-hit for its pitcher: the
 * CPU's pitcher slot is empty (ammo[1] == -1) until the CPU fields again and names a reliever, so
 * while the CPU bats the card must show the fielding side's pitcher (the user's), not the empty
 * slot (this was an index -1 crash).
 */
public class ReliefTest {

    @Before
    public void start() {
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
        GameHarness.waitUntil("the main menu", () -> gi("nextState") == 2 && gi("selectedIndex") == 2, 10000);
        GameHarness.waitFrames(5);
        GameHarness.tap(F);
        GameHarness.waitUntil("the match settings", () -> gi("selectedIndex") == 9, 10000);
        // Three innings (the default): a CPU hit in the bottom of the first does not end the game.
        GameHarness.waitFrames(5);
        // Faster frames: the match's ms waits (cards) are cut short by keys here, and the
        // situation under test does not depend on the frame length.
        GameHarness.set("GameScreen", "frameDelay", 10);
        for (int i = 0; i < 60 && !(gi("nextState") == 3 && gi("gameState") == 7); i++) {
            GameHarness.tap(F);
            GameHarness.waitFrames(4);
        }
        assertEquals("the user bats first, the CPU fields", 1, gi("activeTeam"));
        // Not under test: the top half is cut to its last out (the user takes every pitch).
        GameHarness.set("GameScreen", "outCount", 2);
        GameHarness.waitUntil("the bottom half (the CPU bats)", () -> gi("activeTeam") == 0, 90000);
        // Not under test, set instead of played (it takes minutes: the CPU pinch-hits for its
        // pitcher at the pitcher's at-bat, tryAutoMove): the CPU's pitcher slot is empty.
        ((byte[]) GameHarness.get("GameScreen", "ammo"))[1] = -1;
        // The user pitches balls (a pitch, the aim held DOWN below the zone) until the first
        // batter is done; the next batter's pitcher card is drawn (running is set by nextTurn).
        final int first = ((byte[]) GameHarness.get("GameScreen", "slotCounts"))[1];
        long end = System.currentTimeMillis() + 60000;
        while (System.currentTimeMillis() < end && gi("nextState") == 3
                && !(gi("gameState") == 18 && ((byte[]) GameHarness.get("GameScreen", "slotCounts"))[1] != first)) {
            int gs = gi("gameState");
            if (gs == 18) {
                GameHarness.tap(GameHarness.UP);
            } else if (gs == 21) {
                MatchTest.pitchBelowTheZone();
            } else if (gs == 8 || gs == 15 || gs == 16 || gs == 17 || gs == 48) {
                GameHarness.tap(F);
            }
            GameHarness.waitFrames(2);
        }
        assertEquals("past the next batter's pitcher card to the user's pitch (state 18)", 18, gi("gameState"));
        assertTrue("the CPU's pitcher slot stays empty until it fields",
                ((byte[]) GameHarness.get("GameScreen", "ammo"))[1] == -1);
    }
}
