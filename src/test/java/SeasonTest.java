import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import org.junit.AfterClass;
import org.junit.Assume;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Season mode: set-up (1 inning, the fastest setting), the user's own game played through keys, a
 * simulated day (the user's own game simulated too), and the hub screens after them; with
 * -Dseason.full=true a whole season simulated to its end, the two awards and the post-season to a
 * champion.
 */
public class SeasonTest {
    static final String G = "GameScreen";

    @BeforeClass
    public static void start() { GameHarness.start("GloftBB07", 30000); }

    @AfterClass
    public static void stop() { GameHarness.stop(); }

    static int sub() { return GameHarness.getInt(G, "subState"); }

    static void waitSub(int s, long ms) { GameHarness.waitInt(G, "subState", s, ms); }

    /**
     * Three frames after each tap let the game read the key before the next one, so two quick taps
     * are never merged or lost.
     */
    static void key(int k) { GameHarness.tap(k); GameHarness.waitFrames(3); }

    static int gi(String f) { return GameHarness.getInt(G, f); }

    static int cursor() { return ((int[]) GameHarness.get(G, "cursor"))[0]; }

    /** Moves the menu cursor down to row (rows wrap). */
    static void row(int r) {
        // At most 12 DOWN presses, which covers a full turn of a wrapping menu of up to 12 rows;
        // if the row is never reached, the assert below fails instead of looping forever.
        for (int i = 0; i < 12 && cursor() != r; i++) key(GameHarness.DOWN);
        assertEquals(r, cursor());
    }

    /** Hub row 1: simulates the day's 15 games, the user's own game too, and closes the day. */
    static void simulateDay() {
        row(1);
        key(GameHarness.FIRE);
        // In the regular season every team plays each day, so this prompt for the user's own game
        // always comes.
        GameHarness.waitUntil("the own-game prompt", () -> sub() == 58, 30000);
        key(GameHarness.DOWN);                       // Yes: simulate it
        key(GameHarness.FIRE);
        // The day is done once ballLimit has caught up with cellCount; only then does a key close
        // it.
        GameHarness.waitUntil("all 15 games", () -> sub() == 44 && gi("ballLimit") == gi("cellCount"), 30000);
        GameHarness.waitFrames(3);
        key(GameHarness.FIRE);                       // any key closes the finished day
    }

    /**
     * After the hub's simulate row: the user's own game, if the prompt asks, is simulated too, the
     * day's games run, and a key closes the finished day back to the hub.
     */
    static void finishDay() {
        // In the post-season the user's team may have no game that day, so either the prompt or
        // the finished day can come first.
        GameHarness.waitUntil("the day's games", () -> sub() == 58
                || (sub() == 44 && gi("ballLimit") == gi("cellCount")), 30000);
        if (sub() == 58) {                           // the user's game: simulate it
            key(GameHarness.DOWN);
            key(GameHarness.FIRE);
        }
        GameHarness.waitUntil("the day's games", () -> sub() == 44 && gi("ballLimit") == gi("cellCount"), 30000);
        GameHarness.waitFrames(3);
        key(GameHarness.FIRE);                       // any key closes the finished day
        waitSub(25, 10000);
    }

    /** Opens hub row r, checks its screen, and goes back to the hub. */
    static void visit(int r, int screen) {
        waitSub(25, 5000);
        GameHarness.waitFrames(3);
        row(r);
        key(GameHarness.FIRE);
        waitSub(screen, 5000);
    }

    /**
     * From the title, the main menu or the hub: a new 29-day season with 1 inning, the team `rights`
     * steps past the list's first (a saved season is started over); the hub opens.
     */
    static void newSeason(int rights) {
        // The hub (25) is left through its back key, and the title (0) needs its loading steps
        // first; from the main menu neither branch runs.
        if (GameHarness.getInt(G, "topState") != 2 && sub() == 25) {
            key(GameHarness.SOFT_LEFT);              // the hub's back: the main menu
        } else if (sub() == 0) {
            GameHarness.waitUntil("the title", () -> GameHarness.getInt(G, "blinkCounter") > 10 && sub() == 0, 20000);
            key(GameHarness.FIRE);
        }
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
        // Tier 2 is the regular season's settings; after the season ends the post-season hub shows
        // tier 3.
        assertEquals(2, GameHarness.getInt(G, "tier"));
        row(2);
        key(GameHarness.LEFT);                       // innings 3 -> 1
        key(GameHarness.FIRE);
        assertEquals(1, gi("inningsPerGame"));
        waitSub(21, 5000);
        int team = pickTeam(rights);
        // Building the schedule loads 30 teams, hence the long wait.
        waitSub(25, 60000);                          // schedule built (30 team loads), the hub
        assertEquals(29, GameHarness.getInt(G, "seasonDays"));
        // ballCount is the day index, so it is 0 on the first day and 29 after the last.
        assertEquals("a new season begins on its first day", 0, GameHarness.getInt(G, "ballCount"));
        assertEquals("the user's team is the one picked", team, gi("actionIndex"));
    }

    /** The team list (21): RIGHT steps to the next team `rights` times, FIRE takes it; returns it. */
    static int pickTeam(int rights) {
        int first = ((byte[]) GameHarness.get(G, "selectedOptions"))[0];
        for (int i = 0; i < rights; i++) key(GameHarness.RIGHT);
        int team = ((byte[]) GameHarness.get(G, "selectedOptions"))[0];
        assertNotEquals("another team than the list's first", first, team);
        key(GameHarness.FIRE);
        return team;
    }

    /**
     * Plays the open match through keys (as MatchTest does) until it hands back to the season:
     * the user, the visitors, takes every pitch when batting and pitches low out of the zone (a pitch
     * picked with UP, DOWN held, FIRE) for the CPU's walk-off; FIRE on the cards and the result
     * screen, '5' pages the box score; a game that decides the playoffs' final shows the champion
     * screen (41) instead, which a key closes. Returns, as seen at the box score (or that screen):
     * the final scores (user's side 0, the opponent 1), the home side, the game's index in the day
     * and (post-season) its round, series and game.
     */
    static int[] playOwnGame() {
        int[] result = null;
        long end = System.currentTimeMillis() + 300000;
        boolean cut = false;
        // 13, 14 and 17 are the match's screens; any other subState means the season has taken
        // over again.
        while (sub() == 13 || sub() == 14 || sub() == 17) {
            assertTrue("the own game ends (gs=" + gi("gameState") + " half=" + gi("currentHalf") + ")",
                    System.currentTimeMillis() < end);
            int gs = gi("gameState");
            if (!cut && gs == 7) {
                // Not under test (MatchTest plays whole halves): the user's first half at bat starts
                // at two outs, so his walks stay few and the game ends soon.
                GameHarness.set(G, "outCount", 2);
                cut = true;
            }
            if (gs == 18) {
                GameHarness.tap(GameHarness.UP);
            } else if (gs == 21) {
                MatchTest.pitchBelowTheZone();
            } else if (gs == 48 || gs == 16 || gs == 17 || gs == 34 || gs == 8 || gs == 13 || gs == 14 || gs == 53 || gs == 54 || gs == 55) {
                GameHarness.tap(GameHarness.FIRE);
            } else if (gs == 58 || gs == 41) {
                short[] sc = (short[]) GameHarness.get(G, "scores");
                // Captured once only, because the box score stays open over several frames and
                // pages; later frames must not overwrite the first reading.
                if (result == null) result = new int[] {sc[0], sc[1], gi("bonusA"), gi("ballLimit"), gi("playoffRound"), gi("currentSeries"), gi("seriesGame")};
                // '5' pages the box score (58); FIRE closes the champion screen (41).
                GameHarness.tap(gs == 58 ? '5' : GameHarness.FIRE);
                GameHarness.waitFrames(2);
            }
            GameHarness.waitFrames(2);
        }
        assertTrue("the box score was shown", result != null);
        return result;
    }

    /** Whether the user's team is at home (column 1 of its pairing) on that day. */
    static boolean atHome(int day, int team) {
        for (byte[] g : ((byte[][][]) GameHarness.get(G, "seasonSchedule"))[day]) {
            // Each team appears once a day, so the first pairing that holds it decides; column 1
            // is the home side.
            if (g[0] == team || g[1] == team) return g[1] == team;
        }
        throw new AssertionError("no game for team " + team + " on day " + day);
    }

    /** The team's wins and runs in the schedule's played games before that day. */
    static int[] winsAndRuns(int team, int days) {
        int[] wr = new int[2];
        byte[][][] all = (byte[][][]) GameHarness.get(G, "seasonSchedule");
        for (int d = 0; d < days; d++) {
            for (byte[] g : all[d]) {
                // Only played games (column 2 is 1) count. Column 3 is the visitors' score and
                // column 4 the home side's. For example, team 5 in {7,5,1,3,4} is at home: own 4,
                // other 3, one win and 4 runs.
                if (g[2] == 1 && (g[0] == team || g[1] == team)) {
                    int own = g[0] == team ? g[3] : g[4], other = g[0] == team ? g[4] : g[3];
                    wr[0] += own > other ? 1 : 0;
                    wr[1] += own;
                }
            }
        }
        return wr;
    }

    /**
     * The user's own game played through keys (1 inning), on the first day he visits (the days
     * before are simulated); after it the day's other games are simulated, the day closes and the
     * hub comes back on the next day. The result is in the schedule, the standings count it for
     * both teams, the leaders' batting table holds its runs. Then a day is simulated (the own game
     * too, at the prompt) and the hub's other screens open; then the season is started over with
     * another team.
     */
    @Test
    public void seasonOwnGamePlayedThenADaySimulated() {
        newSeason(3);
        int team = gi("actionIndex");
        int day = 0;
        // Days are simulated until the user's team is the visitors, because playOwnGame relies on
        // a walk-off by the CPU's home side.
        for (; atHome(day, team); day++) {
            simulateDay();
            waitSub(25, 10000);
            GameHarness.waitFrames(3);
        }
        row(0);                                      // hub row 0: play the own game
        key(GameHarness.FIRE);
        // Speed only: the match counts frames, its ms timers are the skippable cards and the
        // play's end grace (see MatchTest); put back before the hub screens.
        GameHarness.set(G, "frameDelay", 10);
        int[] r;
        try {
            GameHarness.waitUntil("the match", () -> sub() == 17, 20000);
            r = playOwnGame();
        } finally {
            GameHarness.set(G, "frameDelay", 40);
        }
        // A walk-off ends the game with the home side ahead, so a tie here means the game did not
        // end normally.
        assertTrue("no tie at the end " + r[0] + ":" + r[1], r[0] != r[1]);
        assertEquals("still the user's team", team, gi("actionIndex"));
        GameHarness.waitUntil("the day's other games", () -> sub() == 44 && gi("ballLimit") == gi("cellCount"), 30000);
        GameHarness.waitFrames(3);
        key(GameHarness.FIRE);                       // any key closes the finished day
        waitSub(25, 10000);
        assertEquals("the day advanced", day + 1, gi("ballCount"));
        // r[3] is the game's index within that day.
        byte[] own = ((byte[][][]) GameHarness.get(G, "seasonSchedule"))[day][r[3]];
        int opp = own[0] == team ? own[1] : own[0];
        assertTrue("the pairing holds the user's team", own[0] == team || own[1] == team);
        assertEquals("played", 1, own[2]);
        // If the opponent is at home (home = 1), the user's r[0] is the visitors' score in own[3]
        // and r[1] is the home score in own[4].
        int home = r[2];                             // side (0 user, 1 opponent) at home: column 1
        assertEquals("the visitors' score in the schedule", r[1 - home], own[3]);
        assertEquals("the home side's score in the schedule", r[home], own[4]);
        GameHarness.waitFrames(5);

        visit(3, 38);                                // the schedule: opens on the next day, LEFT shows the game's
        assertEquals(day + 1, cursor());
        key(GameHarness.LEFT);
        assertEquals(day, cursor());
        key(GameHarness.SOFT_LEFT);
        visit(4, 40);                                // the standings: W/L per team
        short[][] wl = (short[][]) GameHarness.get(G, "teamStandings");
        for (int t : new int[] {team, opp}) {
            // day + 1 counts days 0 through day, the own game's day included.
            int wins = winsAndRuns(t, day + 1)[0];
            assertEquals("team " + t + "'s wins as the schedule has them", wins, wl[t][0]);
            // Every team plays every day and no game is tied, so losses equal the days played
            // minus the wins.
            assertEquals("team " + t + "'s losses", day + 1 - wins, wl[t][1]);
        }
        int games = 0;
        for (short[] t : wl) games += t[0] + t[1];
        // 15 games add two entries each, a win and a loss, so each day adds 30. For example, after
        // day 2 the total is 90.
        assertEquals("15 games a day, one win and one loss each", 30 * (day + 1), games);
        key(GameHarness.SOFT_LEFT);
        visit(5, 42);                                // statistics: league leaders, batting
        key(GameHarness.FIRE);
        waitSub(27, 5000);
        short[][] bat = (short[][]) GameHarness.get(G, "batterStats");
        for (int side = 0; side < 2; side++) {
            int t = side == 0 ? team : opp, runs = 0, played = 0;
            // Each team owns 20 rows in a row, from t * 20 to t * 20 + 19.
            for (int j = 0; j < 20; j++) {
                played += bat[t * 20 + j][0];        // games (column 18 of the match's batters)
                runs += bat[t * 20 + j][2];          // runs (column 20)
            }
            assertEquals("the batters' runs of side " + side, winsAndRuns(t, day + 1)[1], runs);
            // A lineup has nine batters, each credited with at least one game.
            assertTrue("nine batters played for side " + side + ": " + played, played >= 9);
        }
        key(GameHarness.SOFT_LEFT);
        waitSub(42, 5000);
        key(GameHarness.SOFT_LEFT);
        waitSub(25, 5000);
        GameHarness.waitFrames(5);

        simulateDay();                               // the next day, the own game simulated at the prompt
        byte[][][] days = (byte[][][]) GameHarness.get(G, "seasonSchedule");
        boolean ownGame = false;
        for (int i = 0; i < 15; i++) {
            assertEquals("game " + i + " played", 1, days[day + 1][i][2]);
            assertNotEquals("game " + i + " has a winner", days[day + 1][i][3], days[day + 1][i][4]);
            ownGame |= days[day + 1][i][0] == team || days[day + 1][i][1] == team;
        }
        assertEquals(true, ownGame);
        waitSub(25, 5000);
        assertEquals(day + 2, GameHarness.getInt(G, "ballCount"));
        GameHarness.waitFrames(5);

        visit(2, 66);                                // team management
        key(GameHarness.FIRE);
        waitSub(68, 5000);                           // the batting order
        key(GameHarness.SOFT_LEFT);
        waitSub(66, 5000);
        key(GameHarness.SOFT_LEFT);
        waitSub(25, 5000);

        // From the hub this goes back to the main menu, and the saved season is erased at its
        // prompt.
        newSeason(1);                                // started over: day 0, the new team
    }

    /**
     * The whole season simulated to its end (the result, the two awards), then the post-season
     * (best of 5, then best of 7 twice) simulated day by day to a champion. Only hub screens and
     * simulated games run here, which count frames, not milliseconds (frameTicks is read only in
     * the match), so frameDelay 10 only makes the 29 days faster. About 3 minutes: opt-in with
     * -Dseason.full=true (mvn -o test -Dtest=SeasonTest -Dseason.full=true).
     */
    @Test
    public void seasonEndsInPlayoffsAndAChampion() {
        // A false assumption skips the test instead of failing it.
        Assume.assumeTrue("about 3 minutes: run with -Dseason.full=true", Boolean.getBoolean("season.full"));
        newSeason(5);
        // The simulate label is kept so its row can be found by text, since the post-season hub's
        // rows differ.
        String simulate = ((String[]) GameHarness.get(G, "menuLabels"))[1];
        GameHarness.set(G, "frameDelay", 10);
        try {
            for (int d = 0; d < 29; d++) {
                waitSub(25, 10000);
                GameHarness.waitFrames(3);
                simulateDay();
            }
            waitSub(46, 10000);                      // the season's result: qualified or not
            assertEquals(29, gi("ballCount"));
            GameHarness.waitFrames(3);
            key(GameHarness.FIRE);
            waitSub(48, 5000);                       // best pitcher
            GameHarness.waitFrames(3);
            key(GameHarness.FIRE);
            waitSub(50, 5000);                       // best batter
            GameHarness.waitFrames(3);
            key(GameHarness.FIRE);
            waitSub(25, 10000);                      // the post-season hub
            assertEquals(3, gi("tier"));
            int team = gi("actionIndex");
            boolean in = gi("userInPlayoffs") == 1;
            byte[] seeds = (byte[]) GameHarness.get(G, "playoffTeams");
            boolean drawn = false;
            for (int i = 0; i < 8; i++) drawn |= seeds[i] == team;
            assertEquals("the user's team is among the 8 exactly when it qualified", in, drawn);
            // Rounds 0 to 2 are played; round 3 means a champion is decided.
            while (gi("playoffRound") <= 2) {
                GameHarness.waitFrames(3);
                // indexOf gives -1 once the simulate row is gone.
                int r = java.util.Arrays.asList((String[]) GameHarness.get(G, "menuLabels")).indexOf(simulate);
                // The user's deciding final game must be played, not simulated (the row is gone).
                Assume.assumeFalse("the user's final at match point is to be played", in && r < 0);
                row(r);
                key(GameHarness.FIRE);               // simulate the day
                finishDay();
            }
            byte[][][][] board = (byte[][][][]) GameHarness.get(G, "playoffBracket");
            // Round 2 has one series, the final.
            byte[][] fin = board[2][0];
            int a = 0, b = 0;
            for (byte[] g : fin) {
                if (g[2] != 1) continue;
                // The visitors of the final's first game are the "first" team, and each game
                // checks which column that team holds.
                boolean firstWon = g[0] == fin[0][0] ? g[3] > g[4] : g[4] > g[3];
                if (firstWon) a++; else b++;
            }
            // A best-of-7 ends as soon as one side reaches 4 wins, so exactly one side may have 4.
            assertTrue("the final is decided by 4 wins: " + a + "-" + b, (a == 4) ^ (b == 4));
            assertEquals(3, gi("playoffRound"));
        } finally {
            GameHarness.set(G, "frameDelay", 40);
        }
    }
}
