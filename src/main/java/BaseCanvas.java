import javax.microedition.lcdui.Canvas;

/** The canvas that GameScreen draws on; the game keeps its own loop, keys and buffer in GameScreen. */
public abstract class BaseCanvas extends Canvas {
}
