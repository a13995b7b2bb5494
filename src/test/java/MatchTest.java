import static org.junit.Assert.assertTrue;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The match: an exhibition reached from the main menu by FIRE, the user batting first, and the
 * CPU's first pitch judged by the count rules (a ball or a strike, or the ball put in play),
 * without the at-bat starting over; then the after-pitch state 22 hands over to the next pitch
 * with the count kept.
 */
public class MatchTest {

    @BeforeClass
    public static void start() {
        GameHarness.start("GloftBB07", 30000);
    }

    @AfterClass
    public static void stop() {
        GameHarness.stop();
    }

    private static int gi(String name) {
        return GameHarness.getInt("GameScreen", name);
    }

    @Test
    public void exhibitionFirstPitchIsJudged() {
        GameHarness.waitUntil("the loading steps", () -> gi("blinkCounter") > 10, 20000);
        GameHarness.tap(GameHarness.FIRE);
        GameHarness.waitUntil("the main menu", () -> gi("selectedIndex") == 2, 10000);
        // Exhibition, settings, both teams, uniforms, the pre-match menu, then the match intro:
        // FIRE on each, until the CPU pitches to the user (state 7).
        for (int i = 0; i < 60 && !(gi("nextState") == 3 && gi("gameState") == 7); i++) {
            GameHarness.tap(GameHarness.FIRE);
            GameHarness.waitFrames(4);
        }
        assertTrue("the CPU pitches to the user (state 7), is " + gi("nextState") + "." + gi("selectedIndex") + " gs=" + gi("gameState"),
                gi("nextState") == 3 && gi("gameState") == 7);
        assertTrue("the user bats first", (Boolean) GameHarness.get("GameScreen", "summaryShown"));
        // No key: the pitch is taken. It must end as a ball or a strike on the count, or (should
        // the batter's AI have swung) in play; a new at-bat (16/17/61) with an empty count fails.
        GameHarness.waitUntil("the first pitch to be judged (gs=" + gi("gameState") + ")",
                () -> gi("ballsCount") + gi("ballsOnBase") > 0 || gi("gameState") == 9 || gi("gameState") == 3, 20000);
        assertTrue("at most one ball or one strike after one pitch", gi("ballsCount") + gi("ballsOnBase") <= 1);
        assertTrue("no out on the first pitch taken", gi("outCount") == 0);
        if (gi("gameState") == 9 || gi("gameState") == 3) return; // in play: the count rules end here
        int count = gi("ballsCount") + gi("ballsOnBase");
        // The pitch over, state 22 waits for the ball back in the pitcher's glove, then the next
        // pitch (6 -> 61 -> 7) with the same batter and the count kept.
        GameHarness.waitUntil("the after-pitch state 22 (gs=" + gi("gameState") + ")", () -> gi("gameState") == 22, 5000);
        GameHarness.waitUntil("the next pitch (gs=" + gi("gameState") + ")", () -> gi("gameState") == 7, 10000);
        assertTrue("the count is kept for the next pitch", gi("ballsCount") + gi("ballsOnBase") == count);
    }
}
