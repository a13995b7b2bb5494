import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Season mode: set-up (1 inning, the fastest setting), a simulated day (the user's own game simulated
 * too), and the hub screens after it. With -Dseason.full=true the rest of the 29-day season is simulated
 * too, to the end-of-season result, the two awards and the post-season hub (about 4 minutes, so it is
 * not part of the normal run).
 */
public class SeasonTest {
    static final String G = "GameScreen";

    @BeforeClass
    public static void start() { GameHarness.start("GloftBB07", 30000); }

    @AfterClass
    public static void stop() { GameHarness.stop(); }

    static int sub() { return GameHarness.getInt(G, "selectedIndex"); }

    static void waitSub(int s, long ms) { GameHarness.waitInt(G, "selectedIndex", s, ms); }

    static void key(int k) { GameHarness.tap(k); GameHarness.waitFrames(3); }

    static int gi(String f) { return GameHarness.getInt(G, f); }

    static int cursor() { return ((int[]) GameHarness.get(G, "cursor"))[0]; }

    /** Moves the menu cursor down to row (rows wrap). */
    static void row(int r) {
        for (int i = 0; i < 12 && cursor() != r; i++) key(GameHarness.DOWN);
        assertEquals(r, cursor());
    }

    /** Hub row 1: simulates the day's 15 games, the user's own game too, and closes the day. */
    static void simulateDay() {
        row(1);
        key(GameHarness.FIRE);
        GameHarness.waitUntil("the own-game prompt", () -> sub() == 58, 30000);
        key(GameHarness.DOWN);                       // Yes: simulate it
        key(GameHarness.FIRE);
        GameHarness.waitUntil("all 15 games", () -> sub() == 44 && gi("ballLimit") == gi("cellCount"), 30000);
        GameHarness.waitFrames(3);
        key(GameHarness.FIRE);                       // any key closes the finished day
    }

    /** Opens hub row r, checks its screen, and goes back to the hub. */
    static void visit(int r, int screen) {
        waitSub(25, 5000);
        GameHarness.waitFrames(3);
        row(r);
        key(GameHarness.FIRE);
        waitSub(screen, 5000);
    }

    @Test
    public void seasonSetUpThenSimulateADay() {
        GameHarness.waitUntil("the title", () -> GameHarness.getInt(G, "blinkCounter") > 10 && sub() == 0, 20000);
        key(GameHarness.FIRE);
        waitSub(2, 10000);
        GameHarness.waitFrames(10);
        row(1);                                      // main menu row 1: Season
        key(GameHarness.FIRE);
        GameHarness.waitUntil("settings or the saved-season prompt", () -> sub() == 19 || sub() == 8, 5000);
        if (sub() == 8) {                            // a saved season: continue / new, then confirm
            key(GameHarness.DOWN);
            key(GameHarness.FIRE);
            waitSub(15, 5000);
            key(GameHarness.DOWN);                   // Yes: erase it
            key(GameHarness.FIRE);
        }
        waitSub(19, 5000);                           // settings: difficulty, option, innings, season length
        assertEquals(2, GameHarness.getInt(G, "tier"));
        row(2);
        key(GameHarness.LEFT);                       // innings 3 -> 1
        key(GameHarness.FIRE);
        assertEquals(1, gi("maxTurns"));
        waitSub(21, 5000);                           // team selection
        key(GameHarness.FIRE);
        waitSub(25, 20000);                          // schedule built, the hub
        assertEquals(29, GameHarness.getInt(G, "bonusCount"));
        assertEquals(0, GameHarness.getInt(G, "ballCount"));
        int team = GameHarness.getInt(G, "actionIndex");

        simulateDay();
        byte[][][] days = (byte[][][]) GameHarness.get(G, "levelData");
        boolean ownGame = false;
        for (int i = 0; i < 15; i++) {
            assertEquals("game " + i + " played", 1, days[0][i][2]);
            assertNotEquals("game " + i + " has a winner", days[0][i][3], days[0][i][4]);
            ownGame |= days[0][i][0] == team || days[0][i][1] == team;
        }
        assertEquals(true, ownGame);
        waitSub(25, 5000);
        assertEquals(1, GameHarness.getInt(G, "ballCount"));
        GameHarness.waitFrames(5);

        visit(2, 66);                                // team management
        key(GameHarness.FIRE);
        waitSub(68, 5000);                           // the batting order
        key(GameHarness.SOFT_LEFT);
        waitSub(66, 5000);
        key(GameHarness.SOFT_LEFT);
        visit(3, 38);                                // the schedule
        key(GameHarness.SOFT_LEFT);
        visit(4, 40);                                // the standings
        key(GameHarness.SOFT_LEFT);
        visit(5, 42);                                // statistics: league leaders
        key(GameHarness.FIRE);
        waitSub(27, 5000);
        key(GameHarness.SOFT_LEFT);
        waitSub(42, 5000);
        key(GameHarness.SOFT_LEFT);
        waitSub(25, 5000);
        if (!Boolean.getBoolean("season.full")) return;

        for (int d = 1; d < 29; d++) {               // the rest of the season
            waitSub(25, 10000);
            GameHarness.waitFrames(3);
            simulateDay();
        }
        waitSub(46, 10000);                          // the season's result: qualified or not
        assertEquals(29, gi("ballCount"));
        GameHarness.waitFrames(3);
        key(GameHarness.FIRE);
        waitSub(48, 5000);                           // best pitcher
        GameHarness.waitFrames(3);
        key(GameHarness.FIRE);
        waitSub(50, 5000);                           // best batter
        GameHarness.waitFrames(3);
        key(GameHarness.FIRE);
        waitSub(25, 10000);                          // the post-season hub
        assertEquals(3, gi("tier"));
    }
}
