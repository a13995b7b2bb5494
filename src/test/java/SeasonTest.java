import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/** Season mode: set-up, a simulated day (the user's own game simulated too), and the hub screens after it. */
public class SeasonTest {
    static final String G = "GameScreen";

    @BeforeClass
    public static void start() { GameHarness.start("GloftBB07", 30000); }

    @AfterClass
    public static void stop() { GameHarness.stop(); }

    static int sub() { return GameHarness.getInt(G, "selectedIndex"); }

    static void waitSub(int s, long ms) { GameHarness.waitInt(G, "selectedIndex", s, ms); }

    static void key(int k) { GameHarness.tap(k); GameHarness.waitFrames(3); }

    @Test
    public void seasonSetUpThenSimulateADay() {
        GameHarness.waitUntil("the title", () -> GameHarness.getInt(G, "blinkCounter") > 10 && sub() == 0, 20000);
        key(GameHarness.FIRE);
        waitSub(2, 10000);
        GameHarness.waitFrames(10);
        key(GameHarness.DOWN);                       // main menu row 1: Season
        key(GameHarness.FIRE);
        waitSub(19, 5000);                           // settings: difficulty, option, innings, season length
        assertEquals(2, GameHarness.getInt(G, "tier"));
        key(GameHarness.FIRE);
        waitSub(21, 5000);                           // team selection
        key(GameHarness.FIRE);
        waitSub(25, 20000);                          // schedule built, the hub
        assertEquals(29, GameHarness.getInt(G, "bonusCount"));
        assertEquals(0, GameHarness.getInt(G, "ballCount"));
        int team = GameHarness.getInt(G, "actionIndex");

        key(GameHarness.DOWN);                       // hub row 1: simulate the day
        key(GameHarness.FIRE);
        GameHarness.waitUntil("the own-game prompt", () -> sub() == 58, 30000);
        key(GameHarness.DOWN);                       // Yes: simulate it
        key(GameHarness.FIRE);
        GameHarness.waitUntil("all 15 games", () -> sub() == 44
                && GameHarness.getInt(G, "ballLimit") == GameHarness.getInt(G, "cellCount"), 30000);
        byte[][][] days = (byte[][][]) GameHarness.get(G, "levelData");
        boolean ownGame = false;
        for (int i = 0; i < 15; i++) {
            assertEquals("game " + i + " played", 1, days[0][i][2]);
            assertNotEquals("game " + i + " has a winner", days[0][i][3], days[0][i][4]);
            ownGame |= days[0][i][0] == team || days[0][i][1] == team;
        }
        assertEquals(true, ownGame);
        GameHarness.waitFrames(5);
        key(GameHarness.FIRE);                       // any key closes the finished day
        waitSub(25, 5000);
        assertEquals(1, GameHarness.getInt(G, "ballCount"));
        GameHarness.waitFrames(5);

        key(GameHarness.DOWN);                       // a new day: row 4 is the standings
        key(GameHarness.DOWN);
        key(GameHarness.DOWN);
        key(GameHarness.DOWN);
        key(GameHarness.FIRE);
        waitSub(40, 5000);
    }
}
