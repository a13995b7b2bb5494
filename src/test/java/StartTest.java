import static org.junit.Assert.assertEquals;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.microemu.MIDletBridge;

/** The start: the MIDlet boots, the title runs its loading steps, FIRE leads to the main menu; the host ends it. */
public class StartTest {

    @BeforeClass
    public static void start() {
        GameHarness.start("GloftBB07", 30000);
    }

    @AfterClass
    public static void stop() {
        GameHarness.stop();
    }

    @Test
    public void titleThenMainMenu() throws Exception {
        // topState 2 with subState 0 is the title screen.
        GameHarness.waitUntil("the title screen", () -> GameHarness.getInt("GameScreen", "topState") == 2
                && GameHarness.getInt("GameScreen", "subState") == 0, 20000);
        // The loading steps run one a frame; the title waits for FIRE or 5 after the tenth.
        GameHarness.waitUntil("the loading steps", () -> GameHarness.getInt("GameScreen", "blinkCounter") > 10, 20000);
        // FIRE is only taken after the tenth loading step, as waited for above.
        GameHarness.tap(GameHarness.FIRE);
        GameHarness.waitUntil("the main menu", () -> GameHarness.getInt("GameScreen", "subState") == 2, 10000);
        assertEquals(2, GameHarness.getInt("GameScreen", "topState"));
        // The host ends the MIDlet (destroyApp): the game's loop ends with it.
        MIDletBridge.getMIDletAccess(GameHarness.midlet()).destroyApp(true);
        // The game's loop must stop on its own after destroyApp; the test fails if it is still
        // running after 10 seconds.
        GameHarness.waitUntil("the game's loop to end", () -> !GameHarness.gameLoopRuns(), 10000);
    }
}
