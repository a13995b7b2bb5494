import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Displayable;
import javax.microedition.midlet.MIDlet;
import org.microemu.DisplayAccess;
import org.microemu.MIDletAccess;
import org.microemu.MIDletBridge;
import org.microemu.RecordStoreManager;
import org.microemu.app.Common;
import org.microemu.app.util.DeviceEntry;
import org.microemu.device.j2se.J2SEDevice;
import org.microemu.app.util.MIDletThread;
import org.microemu.log.Logger;

/**
 * Runs the game the way the program runs it: the MIDlet started in-process under MicroEmulator's
 * Headless launcher (no window, no X display needed), keys pressed on its canvas, and the static
 * state of its classes read back by reflection through the MIDlet's own class loader (the test's
 * class loader has other copies of the game classes, with other statics and no data files).
 * One MIDlet at a time: start it in @BeforeClass, stop it in @AfterClass.
 */
public final class GameHarness {
    /** Key codes of MicroEmulator's default device, as its canvas receives them. */
    public static final int UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4, FIRE = -5, SOFT_LEFT = -6, SOFT_RIGHT = -7;

    /**
     * The one running MIDlet, or null when none runs; start() requires null.
     */
    private static MIDlet midlet;
    /** The record store (RMS) that restart() hands from the stopped MIDlet to the next start. */
    private static RecordStoreManager keptRms;

    /**
     * Stops the MIDlet and starts it again keeping its record store, as a phone keeps its saves
     * (a plain start() gets a new, empty in-memory store).
     */
    public static void restart(String midletClass, long timeoutMs, String... launcherArgs) {
        // Read before stop(), while the running MIDlet's emulator still holds it.
        RecordStoreManager rms = MIDletBridge.getRecordStoreManager();
        stop();
        keptRms = rms;
        start(midletClass, timeoutMs, launcherArgs);
    }

    private GameHarness() {}

    /**
     * Starts the MIDlet (a class on the test class path) and waits until a Canvas is current.
     * launcherArgs follow the class name, e.g. "--propertiesjad", path: a descriptor whose
     * properties getAppProperty then returns.
     */
    public static void start(String midletClass, long timeoutMs, String... launcherArgs) {
        if (midlet != null) throw new IllegalStateException("a MIDlet is running; stop() it first");
        Logger.setLocationEnabled(false);
        // The MIDlet class name comes first, then the launcher arguments.
        String[] args = new String[launcherArgs.length + 1];
        args[0] = midletClass;
        System.arraycopy(launcherArgs, 0, args, 1, launcherArgs.length);
        RecordStoreManager rms = keptRms;
        // Cleared at once, so only the start right after restart() gets the kept store.
        keptRms = null;
        if (rms == null) {
            org.microemu.app.Headless.main(args);
        } else {
            // Headless.main (its "--rms memory" makes a new, empty store), then the kept store put in
            // before the MIDlet starts.
            try {
                Field f = org.microemu.app.Headless.class.getDeclaredField("emulator");
                f.setAccessible(true);
                // A new Headless only to reach its emulator field; its main() does not run on this
                // path.
                Common emulator = (Common) f.get(new org.microemu.app.Headless());
                // "--rms memory" goes first, as Headless.main passes it. The store it makes is
                // replaced by the kept one before initMIDlet.
                List<String> params = new ArrayList<String>(java.util.Arrays.asList("--rms", "memory"));
                params.addAll(java.util.Arrays.asList(args));
                emulator.initParams(params, new DeviceEntry("Default device", null, "org/microemu/device/default/device.xml", true, false), J2SEDevice.class);
                emulator.setRecordStoreManager(rms);
                emulator.initMIDlet(true);
            } catch (ReflectiveOperationException e) {
                throw new RuntimeException(e);
            }
        }
        // Two waits: the MIDlet with that class name must be current, then a Canvas; each gets the
        // full timeout.
        waitUntil("MIDlet " + midletClass + " to start", () -> {
            MIDlet m = MIDletBridge.getCurrentMIDlet();
            return m != null && m.getClass().getName().equals(midletClass);
        }, timeoutMs);
        midlet = MIDletBridge.getCurrentMIDlet();
        waitUntil("a Canvas to be current", () -> currentCanvas() != null, timeoutMs);
    }

    public static MIDlet midlet() { return midlet; }

    /** MicroEmulator's MIDletClassLoader that loaded the game. */
    public static ClassLoader loader() { return midlet.getClass().getClassLoader(); }

    private static DisplayAccess display() {
        MIDletAccess a = midlet == null ? null : MIDletBridge.getMIDletAccess(midlet);
        return a == null ? null : a.getDisplayAccess();
    }

    private static Canvas currentCanvas() {
        DisplayAccess d = display();
        Displayable cur = d == null ? null : d.getCurrent();
        // Null when a Form, an Alert or nothing is current.
        return cur instanceof Canvas ? (Canvas) cur : null;
    }

    public static Canvas canvas() {
        Canvas c = currentCanvas();
        if (c == null) throw new IllegalStateException("no Canvas is current");
        return c;
    }

    /** Queues a key event; the emulator's event thread calls the canvas' keyPressed/keyReleased soon after. */
    public static void press(int keyCode) { display().keyPressed(keyCode); }

    public static void release(int keyCode) { display().keyReleased(keyCode); }

    /** Press, hold for 2 frames, release, wait 2 frames. */
    public static void tap(int keyCode) {
        // The key stays down for two frames, so a loop that reads key state once a frame sees it
        // at least once.
        press(keyCode);
        waitFrames(2);
        release(keyCode);
        waitFrames(2);
    }

    /** Waits until the game loop has run n more frames: GameScreen.run sets lastFrameTime once a frame. */
    public static void waitFrames(int n) {
        long last = frameTime();
        // The deadline grows with n: 3 frames allow 6.5 s.
        long end = System.currentTimeMillis() + 5000 + n * 500L;
        for (int seen = 0; seen < n; ) {
            if (System.currentTimeMillis() > end) throw new AssertionError("timed out waiting for " + n + " frames");
            sleep(2);
            long t = frameTime();
            // lastFrameTime changes once a frame; reads with no frame between them count once.
            if (t != last) {
                seen++;
                last = t;
            }
        }
    }

    private static long frameTime() {
        try {
            // Looked up on every read, on whichever Canvas is current, so frame waits fail while
            // no Canvas is current.
            Field f = canvas().getClass().getDeclaredField("lastFrameTime");
            f.setAccessible(true);
            return f.getLong(canvas());
        } catch (ReflectiveOperationException e) {
            throw new RuntimeException(e);
        }
    }

    public static void waitUntil(String what, BooleanSupplier cond, long timeoutMs) {
        long end = System.currentTimeMillis() + timeoutMs;
        // The condition is checked before the deadline, so one that is true at the last poll still
        // passes. Polls run 5 ms apart on the test thread while the game keeps running.
        while (!cond.getAsBoolean()) {
            if (System.currentTimeMillis() > end) throw new AssertionError("timed out after " + timeoutMs + " ms waiting for " + what);
            sleep(5);
        }
    }

    /** Waits until static int cls.name equals expected. */
    public static void waitInt(String cls, String name, int expected, long timeoutMs) {
        waitUntil(cls + "." + name + " == " + expected + " (is " + getInt(cls, name) + ")",
                () -> getInt(cls, name) == expected, timeoutMs);
    }

    public static void sleep(long ms) {
        try { Thread.sleep(ms); } catch (InterruptedException e) { throw new RuntimeException(e); }
    }

    /** The game's class of that name, as the running MIDlet sees it. */
    public static Class<?> gameClass(String cls) {
        try { return Class.forName(cls, true, loader()); } catch (ClassNotFoundException e) { throw new IllegalArgumentException(e); }
    }

    private static Field field(String cls, String name) {
        // Walks up through the superclasses, so fields declared on a parent class are found.
        for (Class<?> k = gameClass(cls); k != null; k = k.getSuperclass()) {
            try {
                Field f = k.getDeclaredField(name);
                f.setAccessible(true);
                return f;
            } catch (NoSuchFieldException e) { /* look in the superclass */ }
        }
        throw new IllegalArgumentException("no field " + cls + "." + name);
    }

    public static Object get(String cls, String name) {
        try { return field(cls, name).get(null); } catch (IllegalAccessException e) { throw new RuntimeException(e); }
    }

    public static int getInt(String cls, String name) { return ((Number) get(cls, name)).intValue(); }

    /** Sets a static field (value boxed to the field's type: Integer for int, Byte for byte, ...). */
    public static void set(String cls, String name, Object value) {
        // Field.set only widens: an Integer put into a byte or short field throws
        // IllegalArgumentException.
        try { field(cls, name).set(null, value); } catch (IllegalAccessException e) { throw new RuntimeException(e); }
    }

    /** Calls a static method, chosen by name and argument count, on the test thread. */
    public static Object call(String cls, String method, Object... args) {
        // With two overloads of the same argument count, the first that getDeclaredMethods returns
        // is taken, in no set order.
        for (Method m : gameClass(cls).getDeclaredMethods()) {
            if (!m.getName().equals(method) || m.getParameterCount() != args.length) continue;
            m.setAccessible(true);
            // Runs on the test thread, beside the game loop.
            try { return m.invoke(null, args); }
            catch (java.lang.reflect.InvocationTargetException e) { throw new RuntimeException(e.getCause()); }
            catch (IllegalAccessException e) { throw new RuntimeException(e); }
        }
        throw new IllegalArgumentException("no method " + cls + "." + method + " with " + args.length + " parameters");
    }

    /** Calls destroyApp(true), then waits for the MIDlet's threads to end (interrupting them after 2 s). */
    public static void stop() {
        if (midlet == null) return;
        List<Thread> threads = new ArrayList<Thread>();
        // MIDlet threads are listed before destroyApp, so the ones this MIDlet started can be
        // joined after it ends.
        for (Thread t : Thread.getAllStackTraces().keySet()) if (t instanceof MIDletThread && t.isAlive()) threads.add(t);
        try {
            // A MIDlet that ended itself (notifyDestroyed) has no context left.
            MIDletAccess a = MIDletBridge.getMIDletContext(midlet) == null ? null : MIDletBridge.getMIDletAccess(midlet);
            if (a != null) a.destroyApp(true);
        } catch (Exception e) {
            throw new RuntimeException(e);
        } finally {
            // Cleared in finally, so start() works again even when destroyApp threw.
            midlet = null;
            // Each thread gets 2 s to end, then an interrupt and 1 s more; one still alive after
            // that is only reported.
            for (Thread t : threads) join(t, 2000);
            for (Thread t : threads) if (t.isAlive()) { t.interrupt(); join(t, 1000); }
            for (Thread t : threads) if (t.isAlive()) System.err.println("GameHarness: MIDlet thread " + t.getName() + " still runs after destroyApp");
        }
    }

    /** Whether a thread still runs the game's frame loop (GameScreen.run). */
    public static boolean gameLoopRuns() {
        for (StackTraceElement[] stack : Thread.getAllStackTraces().values()) {
            // Matches by class and method name on every thread's stack.
            for (StackTraceElement e : stack) if (e.getClassName().equals("GameScreen") && e.getMethodName().equals("run")) return true;
        }
        return false;
    }

    private static void join(Thread t, long ms) {
        try { t.join(ms); } catch (InterruptedException e) { throw new RuntimeException(e); }
    }
}
