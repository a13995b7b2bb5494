import static org.junit.Assert.assertTrue;

import java.lang.reflect.Array;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/**
 * The ball in play in an exhibition at the fourth level where the user fields first (settings
 * row 3, side 0) and pitches (UP picks a pitch, FIRE aims, FIRE FIRE the meter) until the CPU puts
 * the ball in play; then he bats, and the CPU's pitches after those plays reach the plate.
 */
// Name order: the user pitches in the first four tests; the third-out strikeout hands him the bat
// for the steal; the CPU's aim zones come last.
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class FieldingTest {

    @BeforeClass
    public static void start() {
        GameHarness.start("GloftBB07", 30000);
        newMatch();
    }

    /** From the start: the main menu, Exhibition, the settings above, the user pitching (state 18). */
    private static void newMatch() {
        // Unlike ExhibitionTest, topState is not checked here; the blink counter alone gates the
        // first FIRE.
        GameHarness.waitUntil("the loading steps", () -> gi("blinkCounter") > 10, 20000);
        GameHarness.tap(GameHarness.FIRE);
        GameHarness.waitUntil("the main menu", () -> gi("topState") == 2 && gi("subState") == 2, 10000);
        GameHarness.waitFrames(5);
        GameHarness.tap(GameHarness.FIRE);
        GameHarness.waitUntil("the match settings", () -> gi("subState") == 9, 10000);
        GameHarness.waitFrames(5);
        // Row 0 wraps to its fourth level; row 3 (side): the user is the home team and fields first.
        GameHarness.tap(GameHarness.LEFT);
        GameHarness.waitFrames(3);
        // Three DOWN reach row 3 (side), and one RIGHT there picks side 0.
        for (int i = 0; i < 3; i++) { GameHarness.tap(GameHarness.DOWN); GameHarness.waitFrames(3); }
        GameHarness.tap(GameHarness.RIGHT);
        GameHarness.waitFrames(3);
        // Up to 80 FIRE taps, each about eight frames with the wait, carry through team selection,
        // uniforms, the pre-match menu, Play and the intro. The loop stops as soon as the user
        // pitches; the assert below fails a run that never gets there.
        for (int i = 0; i < 80 && !(gi("topState") == 3 && gi("gameState") == 18); i++) {
            GameHarness.tap(GameHarness.FIRE);
            GameHarness.waitFrames(4);
        }
        assertTrue("the user pitches first (state 18), gs=" + gi("gameState"), gi("gameState") == 18);
    }

    @AfterClass
    public static void stop() {
        GameHarness.stop();
    }

    private static int gi(String name) {
        return GameHarness.getInt("GameScreen", name);
    }

    private static int ai(Object actor, String name) {
        try {
            // getField finds public fields only (inherited ones included), unlike
            // GameHarness.field. The actor fields read here must be public.
            return ((Number) actor.getClass().getField(name).get(actor)).intValue();
        } catch (ReflectiveOperationException e) {
            throw new RuntimeException(e);
        }
    }

    private static boolean ab(Object actor, String name) {
        try {
            return actor.getClass().getField(name).getBoolean(actor);
        } catch (ReflectiveOperationException e) {
            throw new RuntimeException(e);
        }
    }

    private static Object actor(int slot) {
        // Pool slots 1..9 are the fielders and 10..13 the runners, as the loops below use them.
        return Array.get(GameHarness.get("GameScreen", "actorPool"), slot);
    }

    private static Object ball() {
        return GameHarness.get("Actor", "ballActor");
    }

    /** The fielder (slot 1..9) with the given flag set, or 0. */
    private static int fielder(String flag) {
        for (int k = 1; k <= 9; k++) {
            Object a = actor(k);
            if (a != null && ab(a, flag)) return k;
        }
        return 0;
    }

    /** Runs of the batting side. */
    private static int runs() {
        return ((Number) Array.get(GameHarness.get("GameScreen", "scores"), gi("anchorY"))).intValue();
    }

    /**
     * The key now held down, or 0 for none; at most one key is down at a time.
     */
    private static int held = 0;

    private static void hold(int key) {
        // Holding the same key again sends nothing, so the game sees one unbroken press.
        if (held == key) return;
        if (held != 0) GameHarness.release(held);
        if (key != 0) GameHarness.press(key);
        held = key;
    }

    /**
     * The pitch meter (state 48) timed as a player times it: FIRE as the power meter reaches its
     * best frame (17), then as the accuracy bar reaches its target (6 or 10), so the pitch goes
     * where it was aimed (the cursor starts each pitch in the middle of the strike zone).
     */
    private static void meter() {
        int[] power = (int[]) GameHarness.get("GameScreen", "powerMeter");
        int[] accuracy = (int[]) GameHarness.get("GameScreen", "accuracyMeter");
        // The target depends on accuracy[5]. FIRE goes one frame before each target (16 for 17,
        // target - 1), since the press lands a frame later.
        int target = accuracy[5] == 1 ? 6 : 10;
        if (gi("meterPhase") == 0 ? power[7] == 16 : accuracy[7] == target - 1) {
            GameHarness.tap(GameHarness.FIRE);
        } else {
            // One frame per call; the caller loops and reads the meter again each frame.
            GameHarness.waitFrames(1);
        }
    }

    /**
     * The user pitches until the CPU batter puts the ball in play (state 3). Not the job here: the
     * outs, set back to none at each pitch so that no strikeout or earlier play ends the half, and
     * the pitcher's stamina, kept full so that a tired arm's wild pitches do not walk every batter.
     */
    private static void pitchUntilInPlay(long end) {
        // The deadline is checked first, also when a play is still on (state 3), so a caller's loop ends.
        while (true) {
            int gs = gi("gameState");
            if (System.currentTimeMillis() > end) throw new AssertionError("no ball in play in time, gs=" + gs);
            if (gs == 3) return;
            if (gs == 18) {
                // Outs are reset before every pitch, so no number of strikeouts ends the half.
                GameHarness.set("GameScreen", "outCount", 0);
                short[] pitcher = ((short[][]) GameHarness.get("GameScreen", "playerStats"))[gi("pitcherStatsRow")];
                // Index 25 is set to five times index 6 at each pitch, the full value the method
                // comment calls stamina; for example, 20 at index 6 gives 100.
                pitcher[25] = (short) (pitcher[6] * 5);
                GameHarness.tap(GameHarness.UP);
            } else if (gs == 21) GameHarness.tap(GameHarness.FIRE);
            else if (gs == 48) meter();
            else GameHarness.waitFrames(1);
        }
    }

    /**
     * Fields the ball in play (state 3) to the play's end: a key while the ball is in the air
     * selects the fielder nearest its landing point, the arrow keys steer him to the ball; once he
     * holds it in throw mode (state 2, controlMode 2) an arrow key throws it to a base (RIGHT
     * first, UP second for the first baseman). True when the fielder at that base caught it there.
     */
    private static boolean fieldBall(long end) {
        // Fixed-point positions (posX >> 7 is the pixel) of the base aimed at: index 0 for RIGHT
        // (first), 1 for UP (second).
        int[][] bases = {{108288, 48256}, {80640, 39040}};
        Object ball = ball();
        // thrower is 0 while no throw is out and the thrower's slot while one is. It is -1 once
        // the fielder at the base holds the ball there.
        int thrower = 0, base = -1;
        while (gi("gameState") == 3 && System.currentTimeMillis() < end) {
            int sel = fielder("userSelected");
            int holder = fielder("holdsBall");
            // Flag bit 256 is set while the ball is in the air; FIRE then has the game select a
            // fielder.
            if (thrower == 0 && holder == 0 && sel == 0 && (ai(ball, "flags") & 256) != 0) {
                GameHarness.tap(GameHarness.FIRE);
            } else if (thrower == 0 && holder == 0 && sel != 0) {
                Object f = actor(sel);
                int dx = ai(ball, "posX") - ai(f, "posX"), dy = ai(ball, "posY") - ai(f, "posY");
                // Within 384 (3 pixels) on both axes the key is let go; otherwise the key along
                // the larger gap stays down.
                hold(Math.abs(dx) < 384 && Math.abs(dy) < 384 ? 0
                        : Math.abs(dx) > Math.abs(dy) ? (dx > 0 ? GameHarness.RIGHT : GameHarness.LEFT)
                        : (dy > 0 ? GameHarness.DOWN : GameHarness.UP));
            } else if (thrower == 0 && holder != 0) {
                hold(0);
                Object f = actor(holder);
                if (ai(f, "state") == 2 && ai(f, "controlMode") == 2 && (ai(ball, "flags") & 256) == 0) {
                    // Type 3 throws UP to second (index 1); any other fielder throws RIGHT to
                    // first (index 0).
                    base = ai(f, "type") == 3 ? 1 : 0;
                    GameHarness.tap(base == 0 ? GameHarness.RIGHT : GameHarness.UP);
                    // The throw counts as gone only when no fielder holds the ball right after the
                    // tap; otherwise the key is tapped again on a later frame.
                    if (fielder("holdsBall") == 0) thrower = holder;
                }
            }
            if (thrower > 0) {
                int catcher = fielder("holdsBall");
                // The thrower holding the ball again does not count as a catch.
                if (catcher != 0 && catcher != thrower) {
                    // "At the base" means within 2560 (20 pixels) on both axes.
                    Object c = actor(catcher);
                    // Caught at the base; a short throw picked up elsewhere is thrown again.
                    thrower = Math.abs(ai(c, "posX") - bases[base][0]) < 2560
                            && Math.abs(ai(c, "posY") - bases[base][1]) < 2560 ? -1 : 0;
                }
            }
            GameHarness.waitFrames(1);
        }
        // No key stays down into the next pitch, where it would steer or pick a pitch.
        hold(0);
        // False also when time runs out or the play ends before a throw is caught at a base.
        return thrower == -1;
    }

    /**
     * A fly ball caught while a runner is off his base: the catch marks him to go back to it
     * (tagUpRunners); once he stands on it again, the mark clears and the play ends with no throw.
     */
    @Test
    public void runnerGoesBackAfterACaughtFlyAndThePlayEnds() {
        fast();
        try {
            goBack();
        } finally {
            // It pitches to many batters: the tests after it get a new match, as before it came.
            GameHarness.set("GameScreen", "frameDelay", 40);
            GameHarness.stop();
            GameHarness.start("GloftBB07", 30000);
            newMatch();
        }
    }

    private static void goBack() {
        long end = System.currentTimeMillis() + 240000;
        // The game's own array, read once; its values are current at each check below.
        byte[] marks = (byte[]) GameHarness.get("GameScreen", "tagUpRunners");
        while (true) {
            pitchUntilInPlay(end);
            Object ball = ball();
            Object catcher = null;
            // Both bits of 0x101 stay set while the ball flies, so this loop runs to the landing
            // or the catch.
            while (gi("gameState") == 3 && (ai(ball, "flags") & 0x101) == 0x101) {
                assertTrue("no caught fly in time, gs=3", System.currentTimeMillis() < end);
                // Once chosen, the catcher is moved every frame. He is chosen only while a runner
                // is off his base and the ball is no higher than 3200.
                if (catcher != null || runnerOffBase() != null && GameHarness.getInt("Actor", "ballHeight") <= 3200) {
                    // Not the job here: the catch. The fielder nearest the landing point stands
                    // where the fly ball comes next (a fast one leaves the reach of a fielder put
                    // where it was) as it comes down while a runner is off his base.
                    if (catcher == null) catcher = nearestFielder();
                    // Position plus velocity is where the ball is one frame on.
                    setInt(catcher, "posX", ai(ball, "posX") + ai(ball, "velX"));
                    setInt(catcher, "posY", ai(ball, "posY") + ai(ball, "velY"));
                }
                GameHarness.waitFrames(1);
            }
            // Either no catch was staged, or the catch sent no runner back (all three marks are
            // zero).
            if (catcher == null || marks[0] + marks[1] + marks[2] == 0) {
                fieldBall(end);  // no runner sent back by this play: pitch again
                continue;
            }
            // Read after the catch, so the count already includes it; the rest of the play must
            // add none.
            int outs = gi("outCount");
            int runners = GameHarness.getInt("Actor", "runnerCount");
            GameHarness.waitUntil("the play's end, gs=" + gi("gameState"), () -> gi("gameState") != 3, 30000);
            assertTrue("the catch is the only out: " + outs + " -> " + gi("outCount"), gi("outCount") == outs);
            assertTrue("the runners stay: " + runners + " -> " + GameHarness.getInt("Actor", "runnerCount"),
                    GameHarness.getInt("Actor", "runnerCount") == runners);
            return;
        }
    }

    /** A runner (not the batter, activeSprite) between bases, or null. */
    private static Object runnerOffBase() {
        // Only runners below currentBase 4 whose angle is none of 128, 256 or 384 count.
        for (int k = 10; k < 14; k++) {
            Object a = actor(k);
            int angle = a == null ? 0 : ai(a, "angle");
            if (a != null && a != GameHarness.get("GameScreen", "activeSprite") && ai(a, "currentBase") < 4
                    && angle != 128 && angle != 256 && angle != 384) return a;
        }
        return null;
    }

    /** The fielder nearest the fly ball's landing point (Actor.catchX/Y). */
    private static Object nearestFielder() {
        // Shifted to pixels so the squared distances fit an int: 108288 squared overflows, while
        // 846 squared is 715716.
        int x = GameHarness.getInt("Actor", "catchX") >> 7, y = GameHarness.getInt("Actor", "catchY") >> 7;
        Object best = null;
        // Every slot 1..9 must hold an actor; ai on a null slot throws.
        for (int k = 1, d = Integer.MAX_VALUE; k <= 9; k++) {
            Object a = actor(k);
            int dx = (ai(a, "posX") >> 7) - x, dy = (ai(a, "posY") >> 7) - y;
            if (dx * dx + dy * dy < d) { d = dx * dx + dy * dy; best = a; }
        }
        return best;
    }

    private static void setInt(Object actor, String name, int value) {
        try {
            actor.getClass().getField(name).setInt(actor, value);
        } catch (ReflectiveOperationException e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * The user's pitch, aimed where the cursor starts (the strike zone) and timed on the meter,
     * has the power the timed press earns; he fields the CPU's ball in play (fieldBall) and the
     * fielder at the base he throws to catches it there: the play ends with every runner out, on a
     * base or home.
     */
    @Test
    public void userFieldsTheBallAndThrowsToABase() {
        long end = System.currentTimeMillis() + 240000;
        while (true) {
            pitchUntilInPlay(end);
            // The aim's FIRE does not reach the meter: the press timed on its best frame counted
            // (5; 4 if a loaded machine let the meter run a frame or two past it).
            assertTrue("the power of the timed press, powerBonus=" + gi("powerBonus"), gi("powerBonus") >= 4);
            // Pixels (boardX >> 7); the zone bounds below are in pixels too.
            int x = gi("boardX") >> 7, y = gi("boardY") >> 7;
            assertTrue("the aim, left where it starts, is in the strike zone: " + x + "," + y,
                    x >= 67 && x <= 108 && y >= 108 && y <= 160);
            // Outs, runners and runs are read after the ball is put in play and before the
            // fielding.
            int outs = gi("outCount");
            int runners = GameHarness.getInt("Actor", "runnerCount");
            int runs = runs();
            if (!fieldBall(end)) continue; // no throw caught at a base in this play: pitch again
            int outsAfter = gi("outCount");
            int runnersAfter = GameHarness.getInt("Actor", "runnerCount");
            // The sum holds when every runner and the batter end out, on a base or home, and no
            // out is taken back.
            assertTrue("the play ends with an out or the runners safe: outs " + outs + " -> " + outsAfter
                    + ", runners " + runners + " -> " + runnersAfter + ", runs " + runs + " -> " + runs(),
                    outsAfter + runnersAfter + runs() == outs + runners + runs && outsAfter >= outs);
            return;
        }
    }

    /**
     * A ball out of the park: every runner and the batter score once, the home-run scene runs
     * (32 -> 33 -> 23 batter's trot -> 24) and the wipe brings the next batter with the bases empty.
     */
    @Test
    public void homeRunScoresEveryRunnerOnce() {
        pitchUntilInPlay(System.currentTimeMillis() + 240000);
        Object ball = ball();
        GameHarness.waitUntil("the hit ball in the air", () -> gi("gameState") != 3
                || ai(ball, "state") == 9 && (ai(ball, "flags") & 0x101) == 0x101, 5000);
        assertTrue("a fair fly ball, gs=" + gi("gameState"), gi("gameState") == 3);
        int runners = GameHarness.getInt("Actor", "runnerCount");
        int runs = runs();
        // Not the job here: the CPU's power. The fly ball is moved past the top edge of the park
        // (tile row 0), where the ball's own flight code calls the home-run branch.
        setInt(ball, "posY", 0);
        // 3 s for the home-run scene (33) to begin.
        GameHarness.waitInt("GameScreen", "gameState", 33, 3000);
        GameHarness.waitUntil("the batter's trot (23/24), gs=" + gi("gameState"),
                () -> gi("gameState") == 23 || gi("gameState") == 24, 10000);
        GameHarness.waitUntil("the wipe to the next batter, gs=" + gi("gameState"), () -> gi("gameState") == 62, 10000);
        // runnerCount includes the batter, so the runs grow by exactly runnerCount.
        assertTrue("every runner and the batter scored once: runs " + runs + " + " + runners + " -> " + runs(),
                runs() == runs + runners);
        assertTrue("the bases are empty", GameHarness.getInt("Actor", "runnerCount") == 0);
    }

    /**
     * A strikeout for the third out while the user pitches ends the half straight away: the pitch
     * state (1) goes to the inning change (10), with no further pitch chosen (18/19/21/48).
     */
    @Test
    public void userStrikeoutMakingTheThirdOutEndsTheHalf() {
        fast();
        long end = System.currentTimeMillis() + 120000;
        int gs;
        // The loop ends only on the third out; the deadline is checked every frame.
        while (gi("outCount") != 3) {
            assertTrue("no strikeout in time, gs=" + gi("gameState"), System.currentTimeMillis() < end);
            gs = gi("gameState");
            if (gs == 18) {
                // Skipping ahead (not the job here): two outs, no balls and two strikes before the pitch.
                GameHarness.set("GameScreen", "outCount", 2);
                GameHarness.set("GameScreen", "ballsCount", 0);
                GameHarness.set("GameScreen", "strikeCount", 2);
                GameHarness.tap(GameHarness.UP);
            } else if (gs == 48) {
                meter();
            } else if (gs == 21 || gs == 16 || gs == 17) {
                GameHarness.tap(GameHarness.FIRE);
            } else if (gs == 3) {
                // Not the job here: a ball put in play must not make the third out.
                GameHarness.set("GameScreen", "outCount", 0);
                fieldBall(end);
            }
            GameHarness.waitFrames(1);
        }
        gs = gi("gameState");
        // Right after the third out the game must still be in the pitch state (1 or 22).
        assertTrue("the strikeout is judged in the pitch state, gs=" + gs, gs == 1 || gs == 22);
        // Any other state before the inning change (10 or 8) would be a further pitch, and fails
        // the test.
        while ((gs = gi("gameState")) != 10 && gs != 8) {
            assertTrue("no pitch after the third out, gs=" + gs, gs == 1 || gs == 22);
            assertTrue("the inning change in time", System.currentTimeMillis() < end);
            GameHarness.waitFrames(1);
        }
    }

    /**
     * The user bats with a runner on base: the key for his base ('#' first, '0' second, '*' third)
     * in the steal menu (state 6) sends him at the CPU's pitch, which crosses the plate near the
     * zone, and after the pitch he stands on the next base or is out.
     */
    @Test
    public void userTeamRunnerStealsOnThePitch() {
        fast();
        long end = System.currentTimeMillis() + 150000;
        // Fixed-point first, second and third base, then home. The next base is base + 1, so home
        // is index 3.
        int[][] bases = {{108288, 48256}, {80640, 39040}, {52992, 48256}, {80640, 57600}};
        while (true) {
            assertTrue("no steal in time, gs=" + gi("gameState"), System.currentTimeMillis() < end);
            int gs = gi("gameState");
            // The steal menu (6) counts only with a runner on base.
            if (gs == 6 && GameHarness.getInt("Actor", "runnerCount") > 0 && gi("occupiedBases") != 0) break;
            // ballRow is 0 with no ball, so the swing waits for a ball at row 168 or below.
            if (gs == 7 && ballRow() >= 168) {
                // Not the job here: the half must not end before a runner is on base.
                GameHarness.set("GameScreen", "outCount", 0);
                GameHarness.tap(GameHarness.FIRE);  // swing for a hit: a runner on base
                GameHarness.waitUntil("the swing's end", () -> gi("gameState") != 7, 10000);
            } else if (gs == 16 || gs == 17 || gs == 34 || gs == 8) {
                GameHarness.tap(GameHarness.FIRE);
            }
            GameHarness.waitFrames(1);
        }
        Object runner = null;
        int base = 0;
        for (int k = 10; k < 14 && runner == null; k++) {
            Object a = actor(k);
            for (int b = 0; a != null && b < 3; b++) {
                // A runner standing (state 3) exactly on a base; only first to third are searched.
                if (ai(a, "state") == 3 && ai(a, "posX") == bases[b][0] && ai(a, "posY") == bases[b][1]) {
                    runner = a;
                    base = b;
                }
            }
        }
        assertTrue("a runner standing on a base", runner != null);
        int outs = gi("outCount");
        GameHarness.waitFrames(2);
        GameHarness.set("GameScreen", "landX", 0);   // where this pitch crosses the plate is written anew
        // As a play leaves it (a throw to first base), whatever the plays before were.
        setInt(ball(), "targetX", bases[0][0]);
        // One key per base, sent as the character code the canvas receives.
        GameHarness.tap(base == 0 ? '#' : base == 1 ? '0' : '*');
        GameHarness.waitUntil("the pitch", () -> gi("gameState") == 7, 10000);
        Object r = runner;
        GameHarness.waitUntil("the runner off at the pitch", () -> gi("gameState") != 7 || ai(r, "state") != 3, 10000);
        assertTrue("the runner runs at the pitch, gs=" + gi("gameState"), ai(r, "state") == 1 || ai(r, "state") == 2);
        // The CPU's pitch at the fourth level aims anew, whatever target the last play left.
        GameHarness.waitUntil("the pitch across the plate", () -> gi("landX") != 0, 20000);
        int x = gi("landX") >> 7;
        assertTrue("the CPU's pitch crosses the plate near the zone, at x " + x, x > 20 && x < 156);
        int next = base + 1;
        // waitUntil throws on timeout, so this wait is the last check: an out, the runner on the
        // next base, or, going home, state 7.
        GameHarness.waitUntil("the runner on the next base or out", () -> gi("outCount") > outs
                || ai(r, "state") == 3 && ai(r, "posX") == bases[next][0] && ai(r, "posY") == bases[next][1]
                || next == 3 && ai(r, "state") == 7, 30000);
    }

    /**
     * The CPU pitcher's aim (pickRandomTarget, as chooseTargetZone calls it for its second zone): a
     * ring around the first zone, on the plate (targetX) and in height (targetHeight, mirrored from
     * the field's y), so no pick lands in the band that the first zone takes. Last by name: it aims
     * the ball where the match has left it.
     */
    @Test
    public void wideCpuPitchZoneLiesOutsideTheNarrowOne() throws ReflectiveOperationException {
        java.lang.reflect.Method pick = GameHarness.gameClass("Actor").getDeclaredMethod("pickRandomTarget",
                int.class, int.class, int.class, int.class, int.class, int.class);
        pick.setAccessible(true);
        // Ten picks: past 15 calls the JVM makes a method accessor class, which the MIDlet's class loader refuses.
        for (int i = 0; i < 10; i++) {
            // The receiver is the ball actor; the call writes its targetX and the static
            // targetHeight.
            pick.invoke(ball(), 10368, 16000, 1792, 2304, 3328, 4608);
            int x = ai(ball(), "targetX");
            int h = GameHarness.getInt("Actor", "targetHeight");
            // The band spans 10368 plus the third argument: 10368 + 1792 = 12160.
            assertTrue("x " + x + " outside 10368..12159", x < 10368 || x >= 12160);
            assertTrue("height " + h + " outside 6529..8831", h <= 6528 || h >= 8832);
        }
    }

    /**
     * Speed: the pitch (delay, flight, the ball back to the pitcher) and the runners count frames,
     * so frameDelay 10 runs them 4 times faster; the ms timers (cards, skipped by FIRE, and the
     * play's end grace) keep their length. Used by the caught fly (which sets frameDelay back)
     * and by the two tests after the fielding ones.
     */
    private static void fast() {
        GameHarness.set("GameScreen", "frameDelay", 10);
    }

    /** Row (pixels) of the ball: its posY >> 7. */
    private static int ballRow() {
        Object b = ball();
        // 0 when there is no ball actor.
        return b == null ? 0 : ai(b, "posY") >> 7;
    }
}
