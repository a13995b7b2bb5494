import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/**
 * The match: an exhibition reached from the main menu by FIRE, the user batting first, and the
 * CPU's first pitch judged by the count rules (a ball or a strike, or the ball put in play),
 * without the at-bat starting over; then the after-pitch state 22 hands over to the next pitch
 * with the count kept. And a whole 1-inning exhibition played through keys to its end, the box
 * score and the main menu again.
 */
public class MatchTest {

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
    public void exhibitionFirstPitchIsJudged() {
        // The title takes FIRE only once its blink counter has passed 10, so the tap waits for
        // that first.
        GameHarness.waitUntil("the loading steps", () -> gi("blinkCounter") > 10, 20000);
        GameHarness.tap(GameHarness.FIRE);
        GameHarness.waitUntil("the main menu", () -> gi("subState") == 2, 10000);
        // Exhibition, settings, both teams, uniforms, the pre-match menu, then the match intro:
        // FIRE on each, until the CPU pitches to the user (state 7).
        for (int i = 0; i < 60 && !(gi("topState") == 3 && gi("gameState") == 7); i++) {
            GameHarness.tap(GameHarness.FIRE);
            // Four frames between taps let each screen take its own FIRE. The 60-tap cap stops a
            // stalled menu, and the assert below then names where it stopped.
            GameHarness.waitFrames(4);
        }
        // The message gives topState.subState and gameState, so a failure shows which screen the
        // walk stopped on.
        assertTrue("the CPU pitches to the user (state 7), is " + gi("topState") + "." + gi("subState") + " gs=" + gi("gameState"),
                gi("topState") == 3 && gi("gameState") == 7);
        assertTrue("the user bats first", (Boolean) GameHarness.get("GameScreen", "summaryShown"));
        // No key: the pitch is taken. It must end as a ball or a strike on the count, or (should
        // the batter's AI have swung) in play; a new at-bat (16/17/61) with an empty count fails.
        GameHarness.waitUntil("the first pitch to be judged (gs=" + gi("gameState") + ")",
                () -> gi("ballsCount") + gi("strikeCount") > 0 || gi("gameState") == 9 || gi("gameState") == 3, 20000);
        // The wait ends on the first change, so a sum above 1 would mean one pitch was counted
        // twice.
        assertTrue("at most one ball or one strike after one pitch", gi("ballsCount") + gi("strikeCount") <= 1);
        assertTrue("no out on the first pitch taken", gi("outCount") == 0);
        // States 9 and 3 count as the ball in play; the count checks below apply only to a taken
        // pitch.
        if (gi("gameState") == 9 || gi("gameState") == 3) return; // in play: the count rules end here
        // The sum is kept to compare after the hand-over, where a reset to 0-0 would show.
        int count = gi("ballsCount") + gi("strikeCount");
        // The pitch over, state 22 waits for the ball back in the pitcher's glove, then the next
        // pitch (6 -> 61 -> 7) with the same batter and the count kept.
        GameHarness.waitUntil("the after-pitch state 22 (gs=" + gi("gameState") + ")", () -> gi("gameState") == 22, 5000);
        // The pitch's message: ball n is message n, strike n message 3 + n; the day's sky stays.
        assertEquals("the message of the pitch", gi("ballsCount") == 1 ? 1 : 4, gi("pitchMessageId"));
        // The default theme is 0, with a sky of 0x3366FF on top and 0xBBEEFF below.
        assertEquals("the day's theme", 0, gi("timeOfDay"));
        assertEquals("the day's sky colours", 0x3366FF, gi("skyTopColor"));
        assertEquals(0xBBEEFF, gi("skyBottomColor"));
        // Ten seconds cover the wait in 22 for the ball's return plus the 6 -> 61 -> 7 wind-up.
        GameHarness.waitUntil("the next pitch (gs=" + gi("gameState") + ")", () -> gi("gameState") == 7, 10000);
        assertTrue("the count is kept for the next pitch", gi("ballsCount") + gi("strikeCount") == count);
    }

    /**
     * Taps in order, with 3 frames after each, so every menu step registers before the next key.
     */
    private static void keys(int... codes) {
        for (int c : codes) {
            GameHarness.tap(c);
            GameHarness.waitFrames(3);
        }
    }

    /** At the aim (state 21): the cursor held DOWN to the bottom edge, below the zone, and FIRE. */
    static void pitchBelowTheZone() {
        // Thirty frames of DOWN drive the aim to its bottom edge from wherever it starts. DOWN is
        // released before FIRE, so the meter sees only FIRE.
        GameHarness.press(GameHarness.DOWN);
        GameHarness.waitFrames(30);
        GameHarness.release(GameHarness.DOWN);
        GameHarness.tap(GameHarness.FIRE);
    }

    private static short[] shorts(String name) {
        return (short[]) GameHarness.get("GameScreen", name);
    }

    /**
     * A 1-inning exhibition from the main menu to its end. The user bats first and takes every
     * pitch (strikeouts or walks); in the bottom half the user pitches (a pitch chosen with UP, the
     * aim held DOWN below the zone, FIRE on the meter) so the CPU draws walks until it leads or makes
     * its outs. The game must end after the first inning unless tied, with 37 (the user wins) or 38
     * as the scores say, the result screen (13/14), the box score (state 58: the line score per
     * half; '5' pages through it and leaves) and the main menu again; the runs in the line score and in the
     * batters' stats are the final score. The evening chosen in the settings stays, with its sky.
     */
    @Test
    public void oneInningExhibitionToBoxScore() {
        // Short names for the two keys used most below.
        final int F = GameHarness.FIRE, D = GameHarness.DOWN;
        GameHarness.waitUntil("the loading steps", () -> gi("blinkCounter") > 10, 20000);
        GameHarness.tap(F);
        GameHarness.waitUntil("the main menu", () -> gi("topState") == 2 && gi("subState") == 2, 10000);
        GameHarness.waitFrames(5);
        GameHarness.tap(F);
        GameHarness.waitUntil("the match settings", () -> gi("subState") == 9, 10000);
        GameHarness.waitFrames(5);
        // Each pair of DOWNs moves on from the row the last line left the cursor on, so these two
        // lines must stay in this order.
        keys(D, D, GameHarness.LEFT);           // innings: 3 -> 1
        keys(D, D, GameHarness.RIGHT);          // time of day: evening
        // Speed only: the match counts frames, and its timers (cards, the play's end) count ms of
        // frameTicks, so a shorter frame delay runs the same game faster.
        GameHarness.set("GameScreen", "frameDelay", 10);
        // The same FIRE walk as the first test, now at the shorter frame delay.
        for (int i = 0; i < 60 && !(gi("topState") == 3 && gi("gameState") == 7); i++) {
            GameHarness.tap(F);
            GameHarness.waitFrames(4);
        }
        // The settings must have taken before play starts, or the end checks below would wait on 3
        // innings.
        assertEquals(1, gi("inningsPerGame"));
        // anchorY 0 is read as the user batting first; the key choices in the loop assume it.
        assertEquals("the user bats first", 0, gi("anchorY"));
        int ended = -1;
        // A 5-minute wall-clock limit (300000 ms) for the whole game; past it the loop fails with
        // a dump of the play.
        long end = System.currentTimeMillis() + 300000;
        while (gi("topState") == 3) {
            if (System.currentTimeMillis() > end) {
                // The ball actor's state and flags are read by reflection for the failure message;
                // a field not found gives "?" so the timeout is still reported.
                Object ball = GameHarness.get("Actor", "ballActor");
                String bs;
                try { bs = ball == null ? "-" : ball.getClass().getField("state").get(ball) + "/flags " + ball.getClass().getField("flags").get(ball); }
                catch (ReflectiveOperationException e) { bs = "?"; }
                fail("the game ends (gs=" + gi("gameState") + " half=" + gi("currentHalf") + " outs=" + gi("outCount")
                        + " countdown=" + gi("countdown") + " runners=" + GameHarness.getInt("Actor", "runnerCount") + " ball " + bs + ")");
            }
            int gs = gi("gameState");
            // 13/14 count as the end only while no end state has been seen. After 37/38 they are
            // just the result screens, and the recorded state stays.
            if (gs == 37 || gs == 38 || (ended < 0 && (gs == 13 || gs == 14))) {
                if (ended < 0) ended = gs;
                short[] sc = shorts("scores");
                assertTrue("no tie at the end " + sc[0] + ":" + sc[1], sc[0] != sc[1]);
                // 13 pairs with 37 and 14 with 38. For example, scores 2:1 expect 37, and 1:2
                // expect 38.
                assertEquals("37 when the user wins, else 38", sc[0] > sc[1] ? 37 : 38, ended == 13 || ended == 37 ? 37 : 38);
            } else if (gs == 18) {
                // 18 is the pitch choice; UP picks one.
                GameHarness.tap(GameHarness.UP);    // a pitch
            } else if (gs == 21) {
                pitchBelowTheZone();
            } else if (gs == 48 || gs == 16 || gs == 17 || gs == 34 || gs == 8 || gs == 13 || gs == 14) {
                // These states wait on FIRE: the meter (48), the player and batter cards (16/17),
                // 34, 8 and the result screens.
                GameHarness.tap(F);
            } else if (gs == 58) {
                // The box score is checked after the loop.
                break;
            }
            // Two frames between polls give each key a frame to act before the state is read
            // again.
            GameHarness.waitFrames(2);
        }
        // ended stays -1 if the loop left at 58, or left mode 3, without passing an end state.
        assertTrue("the game's end (37/38, then 13/14) was reached", ended > 0);
        GameHarness.waitUntil("the box score (58)", () -> gi("gameState") == 58, 10000);
        assertEquals("the evening theme after every ball, strike, out and half", 1, gi("timeOfDay"));
        assertEquals("its sky's colours", 0x476D8D, gi("skyTopColor"));
        assertEquals(0xFFC861, gi("skyBottomColor"));
        short[] sc = shorts("scores");
        byte[] line = (byte[]) GameHarness.get("GameScreen", "halfInningRuns");
        // For example, a 1-inning game ends with currentHalf 3, so halves is 2.
        int halves = gi("currentHalf") - 1;        // endMatch counts one past the last half played
        int[] perSide = new int[2];
        // Even halves (0, 2, ...) are the visitors' and odd ones the home side's.
        for (int h = 0; h < halves; h++) perSide[h & 1] += line[h];
        assertEquals("the visitors' runs per half add up to their score", sc[gi("bonusB")], perSide[0]);
        assertEquals("the home side's runs per half add up to its score", sc[gi("bonusA")], perSide[1]);
        // One inning unless tied after it (the code plays extra innings on a tie).
        assertTrue("past the first inning only on a tie", halves <= 2 || line[0] == line[1]);
        short[][] stats = (short[][]) GameHarness.get("GameScreen", "unitStats");
        for (int team = 0; team < 2; team++) {
            int runs = 0;
            // Each team has 20 rows, and column 20 holds runs. Team 1 uses rows 20..39.
            for (int row = 0; row < 20; row++) runs += stats[team * 20 + row][20];
            assertEquals("team " + team + ": the batters' runs are its score", sc[team], runs);
        }
        // At most 20 taps; the wait below fails if the main menu does not come.
        for (int i = 0; i < 20 && gi("topState") != 2; i++) {
            GameHarness.tap('5');                   // the box score's pages, then out
            GameHarness.waitFrames(4);
        }
        GameHarness.waitUntil("the main menu again", () -> gi("topState") == 2 && gi("subState") == 2, 20000);
    }
}
