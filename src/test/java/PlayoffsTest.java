import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Playoffs mode (main-menu row 2): a drawn bracket of 8 with the user's team (1 inning, the fastest
 * setting) to a champion, through the best-of-5 and the two best-of-7 rounds: the user's first game
 * as the visitors and the user's final at match point are played through keys (a final at home is
 * not: the test draws a new bracket), every other game simulated.
 */
public class PlayoffsTest {
    /**
     * All reads and writes go to the GameScreen fields through the harness.
     */
    static final String G = "GameScreen";

    @BeforeClass
    public static void start() { GameHarness.start("GloftBB07", 30000); }

    @AfterClass
    public static void stop() { GameHarness.stop(); }

    static int sub() { return GameHarness.getInt(G, "subState"); }

    static int gi(String f) { return GameHarness.getInt(G, f); }

    static void waitSub(int s, long ms) { GameHarness.waitInt(G, "subState", s, ms); }

    static void key(int k) { GameHarness.tap(k); GameHarness.waitFrames(2); }

    static int cursor() { return ((int[]) GameHarness.get(G, "cursor"))[0]; }

    /** Moves the menu cursor down to row (rows wrap). */
    static void row(int r) {
        // The loop stops after 12 DOWN taps; the rows wrap, so any row is reached within one lap,
        // and the assert fails if the cursor never lands on it.
        for (int i = 0; i < 12 && cursor() != r; i++) key(GameHarness.DOWN);
        assertEquals(r, cursor());
    }

    /** Wins of side `which` (0/1 of the series' first game) among the played games, as countWonMatchups. */
    static int wins(byte[][] series, int which) {
        int w = 0;
        byte id = series[0][which];
        for (byte[] g : series) {
            // A game row is [visitors, home, played flag, visitors' score, home score]. Only
            // played games count, and a side wins when its own score is the higher one, whether it
            // visited or was at home.
            if (g[2] == 1 && (g[0] == id ? g[3] > g[4] : g[1] == id && g[4] > g[3])) w++;
        }
        return w;
    }

    static byte winner(byte[][] series, int need) {
        // Exactly one side must have reached the needed wins (3 in a best of 5, 4 in a best of 7).
        // The exclusive-or fails both an undecided series and one where both sides reached it.
        assertTrue("series decided", wins(series, 0) == need ^ wins(series, 1) == need);
        return wins(series, 0) == need ? series[0][0] : series[0][1];
    }

    /** Whether the user's team visits in the next unplayed game of its series in that round. */
    static boolean userVisits(int stage, int team) {
        // Every series of the round is searched, and the first unplayed game holding the team
        // decides. The result is false when the team has no unplayed game in that round.
        for (byte[][] series : ((byte[][][][]) GameHarness.get(G, "playoffBracket"))[stage]) {
            for (byte[] g : series) {
                if (g[2] == 0 && (g[0] == team || g[1] == team)) return g[0] == team;
            }
        }
        return false;
    }

    /** From the main menu: row 2, 1 inning, the team 4 steps past the list's first; the bracket is drawn, the hub opens. */
    static void newPlayoffs() {
        row(2);
        key(GameHarness.FIRE);
        // Prompt 56 shows only when a Playoffs is saved; otherwise the settings (19) come straight
        // up.
        GameHarness.waitUntil("settings or the saved-Playoffs prompt", () -> sub() == 19 || sub() == 56, 5000);
        if (sub() == 56) {                           // a saved Playoffs: continue / new, then confirm
            key(GameHarness.DOWN);
            key(GameHarness.FIRE);
            waitSub(57, 5000);
            key(GameHarness.DOWN);                   // Yes: erase it
            key(GameHarness.FIRE);
        }
        waitSub(19, 5000);                           // settings: difficulty, option, innings
        // Playoffs settings run on tier 4 and have three rows, so row 2 is the innings.
        assertEquals(4, gi("tier"));
        assertEquals(3, ((String[]) GameHarness.get(G, "menuLabels")).length);
        row(2);
        key(GameHarness.LEFT);                       // innings: 3 -> 1
        key(GameHarness.FIRE);
        assertEquals(1, gi("inningsPerGame"));
        waitSub(21, 5000);
        int team = SeasonTest.pickTeam(4);           // team selection -> the draw (75)
        waitSub(25, 20000);
        assertEquals("the user's team is the one picked", team, gi("actionIndex"));
    }

    @Test
    public void playoffsModeToAChampion() {
        GameHarness.waitUntil("the title", () -> gi("blinkCounter") > 10 && sub() == 0, 20000);
        key(GameHarness.FIRE);
        waitSub(2, 10000);
        GameHarness.waitFrames(10);
        newPlayoffs();
        int played = 0;
        for (boolean restart = true; restart; ) {
            restart = false;
            int team = gi("actionIndex");
            byte[] drawn = (byte[]) GameHarness.get(G, "playoffTeams");
            boolean in = false;
            // The user's team must be one of the 8 drawn teams.
            for (int i = 0; i < 8; i++) in |= drawn[i] == team;
            assertTrue("the user's team is drawn", in);
            byte[][][][] board = (byte[][][][]) GameHarness.get(G, "playoffBracket");
            assertEquals(5, board[0][0].length);         // best of 5, then best of 7 twice
            assertEquals(7, board[1][0].length);
            assertEquals(7, board[2][0].length);

            row(3);
            key(GameHarness.FIRE);                       // hub row 3: the bracket
            waitSub(52, 5000);
            key(GameHarness.SOFT_LEFT);
            waitSub(25, 5000);

            // Rounds 0 to 2 are played; the round becomes 3 once the final is decided.
            while (gi("playoffRound") <= 2) {
                GameHarness.waitFrames(2);
                int stage = gi("playoffRound");
                int rows = ((String[]) GameHarness.get(G, "menuLabels")).length;
                // The user's game of the day is still pending.
                boolean own = gi("userInPlayoffs") == 1 && gi("userGamePlayed") == 0;
                // At match point in the final the simulate row is missing, and a hub of 5 rows is
                // taken as that sign.
                boolean forced = own && stage == 2 && rows == 5;
                // The user's first game as the visitors, and the final at match point (it can't be
                // simulated: its row is gone), are played through keys as SeasonTest plays them
                // (the visitors' walk-off; at home the game can run long); the others simulated.
                if (own && (played == 0 || forced) && userVisits(stage, team)) {
                    row(0);
                    key(GameHarness.FIRE);               // hub row 0: play the own game
                    // The finally block puts the delay back to 40 even when the match fails, so
                    // the rest of the test runs at the normal speed.
                    GameHarness.set(G, "frameDelay", 10); // speed only (see SeasonTest)
                    int[] r;
                    try {
                        GameHarness.waitUntil("the match", () -> sub() == 17, 20000);
                        r = SeasonTest.playOwnGame();
                    } finally {
                        GameHarness.set(G, "frameDelay", 40);
                    }
                    played++;
                    assertTrue("no tie " + r[0] + ":" + r[1], r[0] != r[1]);
                    assertEquals("still the user's team", team, gi("actionIndex"));
                    // r[4], r[5] and r[6] index the round, the series and the game. r[2] is the
                    // home side's index in r[0..1]: for r[2] = 1, the visitors scored r[0] and the
                    // home side scored r[1].
                    byte[] g = ((byte[][][][]) GameHarness.get(G, "playoffBracket"))[r[4]][r[5]][r[6]];
                    assertEquals("the played game is recorded", 1, g[2]);
                    assertEquals("its visitors' score", r[1 - r[2]], g[3]);
                    assertEquals("its home side's score", r[r[2]], g[4]);
                    GameHarness.waitUntil("the hub or the day's other games", () -> sub() == 25 || sub() == 44, 20000);
                    // Continuing skips finishDay, since there are no other games left that day.
                    if (sub() == 25) continue;           // the played game closed the day
                } else if (forced) {                     // the final at home: a new draw
                    key(GameHarness.SOFT_LEFT);
                    waitSub(2, 5000);
                    GameHarness.waitFrames(5);
                    newPlayoffs();
                    restart = true;
                    // Leaves the rounds loop; the outer loop runs again on the new bracket and
                    // reads the team again.
                    break;
                } else {
                    // With the user's game pending, row 0 plays it, so simulating the day is row
                    // 1; otherwise it is row 0.
                    row(own ? 1 : 0);
                    key(GameHarness.FIRE);               // simulate the day
                }
                SeasonTest.finishDay();
            }
        }
        assertTrue("a game of the user's played", played > 0);
        byte[][][][] board = (byte[][][][]) GameHarness.get(G, "playoffBracket");
        // The winners of series 2g and 2g+1 of a round meet in series g of the next round, for
        // example series 2 and 3 of round 0 feed series 1 of round 1. The first winner is the
        // visitors of that series' first game.
        for (int s = 0; s < 2; s++) {
            for (int g = 0; g < board[s + 1].length; g++) {
                byte a = winner(board[s][2 * g], s == 0 ? 3 : 4), b = winner(board[s][2 * g + 1], s == 0 ? 3 : 4);
                assertEquals(a, board[s + 1][g][0][0]);
                assertEquals(b, board[s + 1][g][0][1]);
            }
        }
        winner(board[2][0], 4);                      // the final decided: a champion
        assertEquals(3, gi("playoffRound"));
        // After a champion, the hub has three rows.
        assertEquals(3, ((String[]) GameHarness.get(G, "menuLabels")).length);
        row(1);
        key(GameHarness.FIRE);                           // row 1 after the final: the series grid
        waitSub(54, 5000);
        key(GameHarness.SOFT_LEFT);
        waitSub(25, 5000);
    }
}
