import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

/** The MIDlet: creates the game canvas full screen, shows it and starts its thread. */
public class GloftBB07 extends MIDlet {

    public static GloftBB07 instance;
    public static boolean soundSuppressed;
    private static GameScreen screen;

    public GloftBB07() {
        instance = this;
    }

    protected void startApp() {
        soundSuppressed = false;
        // startApp runs again after every pauseApp; only the first call makes the canvas and
        // starts its thread, later calls just show it again.
        if (screen == null) {
            screen = new GameScreen();
            new Thread(screen).start();
        }
        Display.getDisplay(this).setCurrent(screen);
    }

    protected void pauseApp() {
        soundSuppressed = true;
    }

    /** Ends the game's frame loop and the MIDlet, once (the loop's end calls this again). */
    public void destroyApp(boolean unconditional) {
        if (screen != null) {
            // Cleared before notifyDestroyed, so the second call, from the loop's end, finds null
            // and does nothing.
            screen = null;
            GameScreen.gameRunning = false;
            notifyDestroyed();
        }
    }
}
