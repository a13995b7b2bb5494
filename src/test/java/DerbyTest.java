import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/**
 * Home Run Derby (main-menu row 4) played through keys: the set-up, the user's swings (FIRE when
 * the pitched ball nears the plate), home runs and their distances, the rounds (8 -> 4 -> 2) to
 * the trophy, the save after every attempt (record 15) with its resume from the main menu, and
 * the pause menu's "restart round" and quit.
 */
public class DerbyTest {
    /**
     * Class whose fields the harness reads and sets by name.
     */
    private static final String G = "GameScreen";
    /** Ball row (posY >> 7) at which FIRE is pressed: the swing then meets the ball. */
    private static final int SWING_ROW = 168;

    private static int gi(String f) { return GameHarness.getInt(G, f); }

    private static short[][] scores() { return (short[][]) GameHarness.get(G, "roundHomeRuns"); }

    private static short best(int team) { return ((short[]) GameHarness.get(G, "longestHomeRun"))[team]; }

    private static byte[][] tables() { return (byte[][]) GameHarness.get(G, "roundSluggers"); }

    @Before
    public void start() {
        GameHarness.start("GloftBB07", 30000);
        boot();
    }

    @After
    public void stop() { GameHarness.stop(); }

    /**
     * Waits for the boot, then makes frames shorter: the derby counts frames, not milliseconds
     * (pitch, flight, wipe and messages; the only wall-clock countdown, updateInPlay's, is not
     * used in tier 5), and frameDelay's other use, the sound slots, is read once at boot.
     */
    private static void boot() {
        GameHarness.waitUntil("the loading steps", () -> gi("subState") == 0 && gi("blinkCounter") > 10, 20000);
        // Set after the boot: frameDelay is read for the sound slots only at boot, so those stay
        // as they were.
        GameHarness.set(G, "frameDelay", 2);
    }

    /** Title -> main menu -> row 4. */
    private static void openDerby() {
        GameHarness.tap(GameHarness.FIRE);
        GameHarness.waitUntil("the main menu", () -> gi("topState") == 2 && gi("subState") == 2, 10000);
        toDerbyRow();
    }

    private static void toDerbyRow() {
        // At most 40 taps; if the row is never reached, the wait below fails instead of looping.
        for (int i = 0; i < 40 && ((int[]) GameHarness.get(G, "cursor"))[0] != 4; i++) GameHarness.tap(GameHarness.DOWN);
        GameHarness.tap(GameHarness.FIRE);
        GameHarness.waitUntil("derby set-up or the resume prompt", () -> gi("subState") == 85 || gi("subState") == 63, 10000);
    }

    /**
     * From the team list (M3.85; row 0 is team 18, then the others in order): the slugger with the best hot-streak
     * chance (min of ratings 11 and 12, resetStreakChance), then the round dialog (45, sub 81).
     */
    private static int newDerby() {
        openDerby();
        GameHarness.waitInt(G, "subState", 85, 10000);
        short[][] stats = (short[][]) GameHarness.get(G, "unitStats");
        int team = 0;
        // Ties keep the lower team number.
        for (int t = 1; t < 30; t++)
            if (Math.min(stats[t][11], stats[t][12]) > Math.min(stats[team][11], stats[team][12])) team = t;
        // Team 18 is on row 0 and the teams below it move down one: team 5 is on row 6, team 20 on
        // row 20.
        final int row = team == 18 ? 0 : team < 18 ? team + 1 : team;
        for (int i = 0; i < 40 && ((int[]) GameHarness.get(G, "cursor"))[0] != row; i++) GameHarness.tap(GameHarness.DOWN);
        GameHarness.tap(GameHarness.FIRE);
        GameHarness.waitUntil("the derby scene", () -> gi("subState") == 81 && gi("gameState") == 45, 10000);
        assertEquals(team, gi("userSlugger"));
        assertEquals(1, gi("derbyRound"));
        assertEquals(8, gi("sluggersLeft"));
        return team;
    }

    /** Row (pixels) of the ball on the batting screen: its posY >> 7. */
    private static int ballRow() {
        Object ball = GameHarness.get(G, "selectedActor");
        try {
            // posY has 7 fraction bits: 21504 >> 7 = 168.
            return ball == null ? 0 : ball.getClass().getField("posY").getInt(ball) >> 7;
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    /** Round dialog (45) -> hint (61) -> the CPU pitching (7). */
    private static void closeRoundDialog() {
        // The key that closed the standings may close the dialog too.
        GameHarness.waitUntil("the round dialog", () -> gi("gameState") == 45 || gi("gameState") == 61 || gi("gameState") == 7, 10000);
        if (gi("gameState") == 45) {
            GameHarness.waitFrames(3);
            GameHarness.tap(GameHarness.FIRE);
        }
        GameHarness.waitInt(G, "gameState", 7, 10000);
    }

    /**
     * One attempt: FIRE when the pitch reaches SWING_ROW (a pitch missed is judged, 22, and the
     * next one comes), until the attempt is counted; then waits for the wipe to end (the next
     * pitch, 7, or the round's end, 46 on). Returns the distance if it was a home run, else -1.
     */
    private static int attempt(int me) {
        int attempts = gi("derbyAttempts");
        int round = gi("derbyRound");
        int hits = scores()[round - 1][me];
        // A judged pitch (22) leaves the count unchanged, so the loop swings at the next one.
        for (int pitch = 0; gi("derbyAttempts") == attempts; pitch++) {
            assertTrue("no contact in 8 pitches", pitch < 8);
            GameHarness.waitInt(G, "gameState", 7, 10000);
            // Also stops when the state leaves 7, so a pitch that ends early does not wait out the
            // timeout.
            GameHarness.waitUntil("the ball near the plate", () -> ballRow() >= SWING_ROW || gi("gameState") != 7, 10000);
            GameHarness.tap(GameHarness.FIRE);
            GameHarness.waitUntil("the attempt counted or the pitch judged",
                    () -> gi("derbyAttempts") != attempts || gi("gameState") == 22, 15000);
        }
        assertEquals(attempts + 1, gi("derbyAttempts"));
        int hr = scores()[round - 1][me] - hits;
        // One attempt adds at most one home run.
        assertTrue(hr == 0 || hr == 1);
        int feet = hr == 1 ? gi("hitDistance") : -1;
        GameHarness.waitUntil("the wipe after the attempt", () -> gi("gameState") == 7 || gi("gameState") >= 40 && gi("gameState") <= 46, 15000);
        return feet;
    }

    /**
     * The whole derby by keys: a pitch let go is not an attempt; each round's 10 attempts are
     * swung, home runs counted with their distance and the longest kept; the standings table
     * after each round and the cut 8 -> 4 -> 2; the trophy (or, if the user is cut, the
     * results), and the derby's record cleared at the end. The AI sluggers' home runs are
     * simulated by pickDerbyField, not played; they are set to 0 at the start (not under test), so the
     * user's own home runs decide: a round with one goes through, and the final is won.
     */
    @Test
    public void derbyFromSetUpToWinner() {
        int me = newDerby();
        // The AI home runs of all three rounds are zeroed so that only the user's decide who goes
        // through.
        short[][] s = scores();
        for (int r = 0; r < 3; r++)
            for (int t = 0; t < 30; t++)
                if (t != me) s[r][t] = 0;
        closeRoundDialog();
        // A pitch let go by is judged without a count and is not an attempt.
        GameHarness.waitUntil("the pitch judged", () -> gi("gameState") == 22, 10000);
        GameHarness.waitInt(G, "gameState", 7, 10000);
        assertEquals(0, gi("derbyAttempts"));
        int longest = 0;
        int round = 1;
        boolean in = true;
        // Ends early once the user is cut; after all three rounds round is 4.
        for (; in && round <= 3; round++) {
            if (round > 1) closeRoundDialog();
            int homeRuns = 0;
            for (int a = 0; a < 10; a++) {
                int feet = attempt(me);
                if (feet >= 0) {
                    homeRuns++;
                    assertTrue("distance " + feet, feet > 0);
                    longest = Math.max(longest, feet);
                }
                assertEquals(longest, best(me));
            }
            // Round 2 keeps a running total over rounds 1 and 2 (advanceDerbyRound).
            int expected = round == 2 ? scores()[0][me] + homeRuns : homeRuns;
            final int r = round;
            GameHarness.waitUntil("round " + r + ": the standings", () -> gi("gameState") == 43, 10000);
            assertEquals(expected, scores()[r - 1][me]);
            if (round < 3) {
                // The AI rounds and the cut (advanceDerbyRound) have run.
                in = false;
                // Index round holds the entrants of the next round, since rounds count from 1.
                for (byte t : tables()[round]) in |= t == me;
                if (homeRuns > 0) assertTrue("qualified for round " + (r + 1), in);
                // A user cut jumps to round 3.
                assertEquals(in ? r + 1 : 3, gi("derbyRound"));
                // A user cut has the later rounds simulated at once, the final decided (1 left).
                assertEquals(in ? (r == 1 ? 4 : 2) : 1, gi("sluggersLeft"));
                if (in) assertEquals(0, gi("derbyAttempts"));
            } else {
                in = homeRuns > 0;
            }
            GameHarness.waitFrames(3);
            GameHarness.tap(GameHarness.FIRE);
        }
        // A final without a home run is decided on the longest hits: either end may follow.
        GameHarness.waitUntil("the trophy or the results", () -> gi("gameState") == 41 || gi("gameState") == 44, 10000);
        if (in) assertEquals(41, gi("gameState"));
        if (gi("gameState") == 41) assertEquals(me, tables()[0][0]);
        else assertTrue(round == 4 || gi("derbyRound") == 3);
        for (int i = 0; i < 40 && gi("topState") != 2; i++) GameHarness.tap(GameHarness.FIRE);
        GameHarness.waitUntil("the main menu after the derby", () -> gi("topState") == 2 && gi("subState") == 2, 5000);
        // Record 15 was cleared: row 4 opens a new derby, with no resume prompt (63).
        toDerbyRow();
        assertEquals(85, gi("subState"));
    }

    /**
     * Record 15 is written after every attempt; the program stopped mid-round (at the next
     * pitch) and started again, main-menu row 4 resumes the derby at the same round and attempt
     * with the same home runs and distances, and play goes on from there.
     */
    @Test
    public void derbySavedAfterAttemptResumedAfterRestart() {
        int me = newDerby();
        closeRoundDialog();
        attempt(me);
        attempt(me);
        GameHarness.waitInt(G, "gameState", 7, 10000);
        short hits = scores()[0][me];
        short longest = best(me);
        // Copies, so the restart cannot change the values compared below.
        byte[] entrants = tables()[0].clone();
        short[] ai = scores()[0].clone();
        // Stopped after two attempts, at the next pitch; the save follows each attempt.
        GameHarness.restart("GloftBB07", 30000);
        boot();
        openDerby();
        GameHarness.waitInt(G, "subState", 63, 5000);
        GameHarness.tap(GameHarness.FIRE);
        GameHarness.waitUntil("the resumed derby scene", () -> gi("subState") == 81 && gi("gameState") == 45, 15000);
        assertEquals(me, gi("userSlugger"));
        assertEquals(1, gi("derbyRound"));
        assertEquals(2, gi("derbyAttempts"));
        assertEquals(hits, scores()[0][me]);
        assertEquals(longest, best(me));
        assertArrayEquals(entrants, tables()[0]);
        assertArrayEquals(ai, scores()[0]);
        closeRoundDialog();
        attempt(me);
        assertEquals(3, gi("derbyAttempts"));
    }

    /** Pause (right soft key) during a pitch; the menu's row `row`, then Yes in the dialog. */
    private static void pauseAndConfirm(int row) {
        GameHarness.waitInt(G, "gameState", 7, 10000);
        GameHarness.tap(GameHarness.SOFT_RIGHT);
        GameHarness.waitInt(G, "gameState", 26, 5000);
        for (int i = 0; i < row; i++) GameHarness.tap(GameHarness.DOWN);
        assertEquals(row, ((int[]) GameHarness.get(G, "cursor"))[0]);
        GameHarness.tap(GameHarness.FIRE);
        GameHarness.waitUntil("the confirmation", () -> GameHarness.get(G, "confirmOpen") == Boolean.TRUE, 5000);
        // RIGHT moves the dialog's choice to Yes.
        GameHarness.tap(GameHarness.RIGHT);
        GameHarness.tap(GameHarness.FIRE);
    }

    /**
     * Pause menu: "restart round" (row 1) puts the derby back to round 1 with no attempts and no
     * home runs or distance for the user, and overwrites record 15; then "quit" (row 3) during a
     * pitch counts it as an attempt, goes to the main menu, and row 4 resumes the derby there.
     */
    @Test
    public void derbyPauseRestartRoundThenQuitAndResume() {
        int me = newDerby();
        closeRoundDialog();
        while (scores()[0][me] == 0 && gi("derbyAttempts") < 6) attempt(me);
        assertTrue(gi("derbyAttempts") > 0);
        pauseAndConfirm(1);
        GameHarness.waitInt(G, "gameState", 45, 5000);
        assertEquals(0, gi("derbyAttempts"));
        assertEquals(1, gi("derbyRound"));
        assertEquals(0, scores()[0][me]);
        assertEquals(0, best(me));
        closeRoundDialog();
        attempt(me);
        assertEquals(1, gi("derbyAttempts"));
        short hits = scores()[0][me];
        pauseAndConfirm(3);
        GameHarness.waitUntil("the main menu", () -> gi("topState") == 2 && gi("subState") == 2, 10000);
        toDerbyRow();
        GameHarness.waitInt(G, "subState", 63, 5000);
        GameHarness.tap(GameHarness.FIRE);
        GameHarness.waitUntil("the resumed derby scene", () -> gi("subState") == 81 && gi("gameState") == 45, 15000);
        assertEquals(me, gi("userSlugger"));
        // The quit during a pitch counts: 1 attempt plus the quit makes 2.
        assertEquals(2, gi("derbyAttempts"));
        assertEquals(hits, scores()[0][me]);
    }
}
