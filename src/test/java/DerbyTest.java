import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/**
 * Home Run Derby (main-menu row 4): the set-up, the rounds to a winner, and a derby left midway
 * resumed from the main menu after the MIDlet is restarted (the record store is MicroEmulator's
 * file store, so it outlives a stop/start).
 */
public class DerbyTest {
    private static final String G = "GameScreen";

    private static int gi(String f) { return GameHarness.getInt(G, f); }

    @Before
    public void start() { GameHarness.start("GloftBB07", 30000); }

    @After
    public void stop() { GameHarness.stop(); }

    /** Title -> main menu -> row 4; a derby saved by an earlier run is answered "new". */
    private static void openDerby() {
        GameHarness.waitUntil("the loading steps", () -> gi("selectedIndex") == 0 && gi("blinkCounter") > 10, 20000);
        GameHarness.tap(GameHarness.FIRE);
        GameHarness.waitUntil("the main menu", () -> gi("nextState") == 2 && gi("selectedIndex") == 2, 10000);
        for (int i = 0; i < 40 && ((int[]) GameHarness.get(G, "cursor"))[0] != 4; i++) {
            GameHarness.tap(GameHarness.DOWN);
            GameHarness.waitFrames(2);
        }
        GameHarness.tap(GameHarness.FIRE);
        GameHarness.waitUntil("derby set-up or the resume prompt", () -> gi("selectedIndex") >= 62, 10000);
    }

    /** From the team list (M3.85): confirm the first team, then wait for the round dialog (45, sub 81). */
    private static void chooseTeamAndLoad() {
        GameHarness.waitInt(G, "selectedIndex", 85, 10000);
        GameHarness.tap(GameHarness.DOWN);
        GameHarness.tap(GameHarness.FIRE);
        GameHarness.waitUntil("the derby scene", () -> gi("selectedIndex") == 81 && gi("gameState") == 45, 10000);
    }

    private static void newDerby() {
        openDerby();
        if (gi("selectedIndex") != 85 && gi("selectedIndex") != 82 && gi("selectedIndex") != 84) {
            // Prompt 63: row 1 "new", then the confirmation.
            GameHarness.waitInt(G, "selectedIndex", 63, 5000);
            GameHarness.tap(GameHarness.DOWN);
            GameHarness.tap(GameHarness.FIRE);
            GameHarness.waitInt(G, "selectedIndex", 14, 5000);
            GameHarness.tap(GameHarness.FIRE);
        }
        chooseTeamAndLoad();
    }

    /**
     * Set-up, then three rounds (8 -> 4 -> 2 sluggers) to the trophy. Pitches are real now (see
     * derbyPitchTakenThenHit), but a hit ball does not yet fly in the field view (state 3) and a
     * missed pitch is not counted, so no attempt can end yet: each round's 10 attempts are stood
     * in for by setting the attempt counter and the user's home runs when the CPU pitch state (7)
     * is reached. The AI rounds, standings and the end are the game's own.
     */
    @Test
    public void derbyFromSetUpToWinner() {
        newDerby();
        assertEquals(1, gi("cardIndex"));
        int me = gi("activeCard");
        for (int round = 1; round <= 3; round++) {
            final int r = round;
            // The dialog (45) waits for a key; the key that closed the standings may close it too.
            GameHarness.waitUntil("round " + r + ": the round dialog", () -> gi("cardIndex") == r
                    && (gi("gameState") == 45 || gi("gameState") == 61 || gi("gameState") == 7), 20000);
            if (gi("gameState") == 45) GameHarness.tap(GameHarness.FIRE);
            GameHarness.waitUntil("round " + r + ": the CPU pitching", () -> gi("gameState") == 7 && gi("cardIndex") == r, 20000);
            short[][] scores = (short[][]) GameHarness.get(G, "cardScores");
            scores[r - 1][me] = (short) (r == 2 ? scores[0][me] + 40 : 40);
            GameHarness.set(G, "homeScore", (byte) 10);
            GameHarness.waitInt(G, "gameState", 43, 10000);
            GameHarness.waitFrames(3);
            GameHarness.tap(GameHarness.FIRE);
            if (r < 3) {
                GameHarness.waitUntil("round " + (r + 1), () -> gi("cardIndex") == r + 1 && gi("gameState") != 43, 10000);
                assertEquals(r == 1 ? 4 : 2, gi("ballType"));
            }
        }
        GameHarness.waitUntil("the trophy", () -> gi("gameState") == 41, 10000);
        assertEquals(me, ((byte[][]) GameHarness.get(G, "cardTables"))[0][0]);
        for (int i = 0; i < 40 && gi("nextState") != 2; i++) GameHarness.tap(GameHarness.FIRE);
        GameHarness.waitUntil("the main menu after the trophy", () -> gi("nextState") == 2, 5000);
        assertEquals(Boolean.FALSE, GameHarness.call(G, "hasSaveSlot", 15));
    }

    /** Row (pixels) of the ball on the batting screen: its posY >> 7 (Actor fields). */
    private static int ballRow() {
        Object ball = GameHarness.get(G, "selectedActor");
        try {
            return ball == null ? 0 : ball.getClass().getField("posY").getInt(ball) >> 7;
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    /**
     * Real CPU pitches (32-frame pitcher animation): a pitch the user lets go by is judged
     * without a count (the derby keeps none) and the next pitch follows, attempts untouched; a
     * swing timed on the ball's row meets it, the play goes to the field view (2 -> 3) and the
     * distance read-out (ballSpeed) runs.
     */
    @Test
    public void derbyPitchTakenThenHit() {
        newDerby();
        GameHarness.waitFrames(3);
        GameHarness.tap(GameHarness.FIRE);
        GameHarness.waitInt(G, "gameState", 7, 10000);
        GameHarness.waitUntil("the pitch judged", () -> gi("gameState") == 22, 10000);
        GameHarness.waitInt(G, "gameState", 7, 10000);
        assertEquals(0, gi("homeScore"));
        assertEquals(0, gi("outCount"));
        for (int pitch = 0; pitch < 6 && gi("gameState") != 9; pitch++) {
            GameHarness.waitUntil("the ball near the plate", () -> ballRow() >= 156 || gi("gameState") != 7, 10000);
            GameHarness.tap(GameHarness.FIRE);
            GameHarness.waitUntil("contact or the next pitch", () -> gi("gameState") == 9 || gi("gameState") == 6, 10000);
            if (gi("gameState") == 6) GameHarness.waitInt(G, "gameState", 7, 10000);
        }
        GameHarness.waitUntil("the field view of the hit", () -> gi("gameState") == 3, 10000);
        GameHarness.waitUntil("the distance read-out", () -> gi("ballSpeed") > 0, 5000);
    }

    /** A derby left at the round dialog is saved (record 15); after a restart row 4 resumes it. */
    @Test
    public void derbyResumedAfterRestart() {
        newDerby();
        int me = gi("activeCard");
        byte[] entrants = ((byte[][]) GameHarness.get(G, "cardTables"))[0].clone();
        GameHarness.restart("GloftBB07", 30000);
        openDerby();
        GameHarness.waitInt(G, "selectedIndex", 63, 5000);
        GameHarness.tap(GameHarness.FIRE);
        GameHarness.waitUntil("the resumed derby scene", () -> gi("selectedIndex") == 81 && gi("gameState") == 45, 15000);
        assertEquals(me, gi("activeCard"));
        assertEquals(1, gi("cardIndex"));
        assertArrayEquals(entrants, ((byte[][]) GameHarness.get(G, "cardTables"))[0]);
        GameHarness.waitFrames(3);
        GameHarness.tap(GameHarness.FIRE);
        GameHarness.waitInt(G, "gameState", 7, 15000);
    }
}
