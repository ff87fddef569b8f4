package unnamed;

import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.net.HttpURLConnection;
import java.net.Socket;
import java.net.ServerSocket;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Vector;
import java.util.function.BooleanSupplier;
import java.util.function.Supplier;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Graphics;
import javax.microedition.midlet.MIDlet;

import org.microemu.app.ui.Message;

/**
 * Test helper: runs a MIDlet in MicroEmulator's headless host inside the test JVM, on the system
 * class loader so that a test reads the MIDlet's own statics, and the stand-in game-center server
 * of stubs/ on a free loopback port. Surefire gives each test class a JVM of its own. Below them,
 * the steps the game-center tests share: keys, screens, toasts, the input box, set-up on the stand-in.
 */
public final class Emulator {

    /** game.core key codes as MicroEmulator sends them. */
    public static final int UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4, FIRE = -5, LEFT_SOFT = -6, RIGHT_SOFT = -7;

    /** The URLs the MIDlet asked the host to open (platformRequest). */
    public static final Vector<String> requested = new Vector<String>();

    private Emulator() {
    }

    /** Starts stubs/GameCenterServer.java and points the client at it; returns its port. */
    public static int startServer() throws Exception {
        // Binding port 0 lets the system pick a free port. The probe is closed before the server
        // process binds the same number.
        int port;
        try (ServerSocket probe = new ServerSocket(0)) {
            port = probe.getLocalPort();
        }
        // This runs the java launcher of the test JVM itself, so the stub is run as a single
        // source file by the same runtime.
        String java = System.getProperty("java.home") + File.separator + "bin" + File.separator + "java";
        final Process server = new ProcessBuilder(java, "stubs/GameCenterServer.java", String.valueOf(port))
                .redirectErrorStream(true).redirectOutput(new File("target/stub-" + port + ".log")).start();
        // The stub process ends when this JVM exits. Each test class has a JVM, and so a server,
        // of its own.
        Runtime.getRuntime().addShutdownHook(new Thread(server::destroy));
        final int p = port;
        // The server counts as ready once it accepts a connection on loopback.
        if (!waitFor(() -> {
            try (Socket s = new Socket("127.0.0.1", p)) {
                return true;
            } catch (Exception e) {
                return false;
            }
        }, 30000)) {
            throw new IllegalStateException("the stand-in server did not start");
        }
        // This must be set before the MIDlet starts, since the client reads the server address
        // from this property.
        System.setProperty("gamecenter.server", "127.0.0.1:" + port);
        return port;
    }

    /** Starts the MIDlet class in the headless host on the 240 x 320 device, memory record stores. */
    public static void startMidlet(String midletClass) {
        // The system class loader makes the MIDlet's statics the same ones the tests read.
        final String[] args = {"--usesystemclassloader", "--device", "org/microemu/device/large/device.xml", midletClass};
        // Every message the host raises is recorded, and platformRequest URLs arrive this way. It
        // is added once per JVM, since startMidlet runs once.
        Message.addListener((level, title, text, cause) -> requested.add(String.valueOf(text)));
        // A daemon thread, so the host never keeps the test JVM from exiting.
        Thread host = new Thread(() -> org.microemu.app.Headless.main(args));
        host.setDaemon(true);
        host.start();
        // the MIDlet's classes may be touched only once the host has its device
        if (!waitFor(() -> org.microemu.device.DeviceFactory.getDevice() != null
                && org.microemu.MIDletBridge.getCurrentMIDlet() != null, 30000)) {
            throw new IllegalStateException("the emulator did not start " + midletClass);
        }
    }

    /**
     * Starts the stand-in server and unnamed.MainMidlet against it, and waits until the player is
     * signed in and the home page (code 0) is on screen.
     */
    public static void startGameCenter() throws Exception {
        startServer();
        startMidlet("unnamed.MainMidlet");
        // components is checked for null first, because it is unset until the game center has
        // built its first screen.
        if (!waitFor(() -> GameState.components != null && GameState.components[0] instanceof HomeScreen, 60000)) {
            throw new IllegalStateException("the game center did not reach its home page");
        }
    }

    /** A key press and release on the game center's canvas. */
    public static void press(int keyCode) throws Exception {
        press(canvas(), keyCode);
    }

    /** The game center's canvas: MainMidlet's own, or the one GameState.start made for a game. */
    private static Canvas canvas() {
        return GameState.midlet instanceof game.core.MyMidlet ? ((game.core.MyMidlet) GameState.midlet).gameCanvas : GameState.gameCanvas;
    }

    /**
     * Polls every 50 ms and returns false on timeout without throwing. The last check after the
     * deadline lets a condition that turns true at the end still count.
     */
    public static boolean waitFor(BooleanSupplier condition, long millis) {
        long end = System.currentTimeMillis() + millis;
        while (System.currentTimeMillis() < end) {
            if (condition.getAsBoolean()) {
                return true;
            }
            sleep(50);
        }
        return condition.getAsBoolean();
    }

    public static void sleep(long millis) {
        try {
            Thread.sleep(millis);
        } catch (InterruptedException e) {
            // The interrupt flag is set again so the caller can still see it.
            Thread.currentThread().interrupt();
        }
    }

    /** A key press and release on the canvas, as the phone's keypad sends them. */
    public static void press(Canvas canvas, int keyCode) throws Exception {
        key(canvas, "keyPressed", keyCode);
        // The 120 ms gaps give the canvas thread time to handle each event before the next one
        // arrives.
        sleep(120);
        key(canvas, "keyReleased", keyCode);
        sleep(120);
    }

    private static void key(Canvas canvas, String event, int keyCode) throws Exception {
        // keyPressed and keyReleased are protected and may be declared in a superclass, and
        // getDeclaredMethod sees only a class's own methods. If no class declares the method,
        // nothing happens.
        for (Class<?> c = canvas.getClass(); c != Object.class; c = c.getSuperclass()) {
            try {
                Method m = c.getDeclaredMethod(event, int.class);
                m.setAccessible(true);
                m.invoke(canvas, keyCode);
                return;
            } catch (NoSuchMethodException e) {
                // declared higher up
            }
        }
    }

    /** Presses the key until done holds: a key the busy canvas thread missed is pressed again. */
    public static void press(int keyCode, BooleanSupplier done) throws Exception {
        // At most 4 presses with a 4 s wait after each, so about 17 s in all before the test
        // fails.
        for (int i = 0; i < 4; i++) {
            press(keyCode);
            if (waitFor(done, 4000)) {
                return;
            }
        }
        fail("key " + keyCode + " had no effect on " + GameState.components[0]);
    }

    /** A private field of the program's, read without changing it. */
    public static Object field(Class<?> c, Object o, String name) {
        try {
            Field f = c.getDeclaredField(name);
            f.setAccessible(true);
            return f.get(o);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /** GameState shows its loading mark and takes no keys. */
    public static boolean busy() {
        // The loading field is private, so it is read by reflection.
        return ((Boolean) field(GameState.class, null, "loading")).booleanValue();
    }

    /** The game center shows a screen of that class and takes keys. */
    public static boolean showing(Class<?> screen) {
        return screen.isInstance(GameState.components[0]) && !busy();
    }

    /** Sets the screen code, as the game center's own screens do, and waits for a new screen of that class. */
    public static Object switchTo(int code, Class<?> screen) {
        final Object before = GameState.components[0];
        // Writing pendingValue asks the game center for the screen with that code, the same step
        // its own screens take.
        GameState.instance.pendingValue = code;
        assertTrue(waitFor(() -> screen.isInstance(GameState.components[0]) && GameState.components[0] != before, 20000));
        sleep(300); // its loader ends
        return GameState.components[0];
    }

    /** The right soft key, back to a screen of that class. */
    public static void back(Class<?> to) throws Exception {
        press(RIGHT_SOFT);
        assertTrue(waitFor(() -> showing(to), 10000));
    }

    /** DOWN that many times to the pager row and FIRE on it; waits until the list is replaced and loaded. */
    public static void nextPage(int downs, Supplier<ListWidget> list) throws Exception {
        // The current list is kept so the wait needs a replaced list object, not just a reloaded
        // one.
        final ListWidget shown = list.get();
        for (int i = 0; i < downs; i++) {
            press(DOWN);
        }
        press(FIRE);
        assertTrue(waitFor(() -> list.get() != shown && !busy(), 10000));
    }

    /** FIRE on the focused row opens the input box; the text is typed, "确定" gives the canvas back. */
    public static void type(String text) throws Exception {
        final InputBox input = GameState.getInputBox();
        // FIRE is pressed until the text field is actually shown, because a press the canvas
        // misses leaves the box closed.
        press(FIRE, () -> input.textField() != null
                && Display.getDisplay(GameState.midlet).getCurrent() == input.textField());
        input.textField().setString(text);
        // The "ok" command is fired directly on the text field instead of through a soft key.
        input.commandAction((Command) field(InputBox.class, input, "ok"), input.textField());
        assertTrue(waitFor(() -> Display.getDisplay(GameState.midlet).getCurrent() == canvas(), 5000));
    }

    /** The text of the toast on show. */
    public static String toastText() {
        // components[1] holds the toast. Its lines are joined with no separator.
        Vector lines = ((FormItem) GameState.components[1].items.elementAt(0)).children;
        StringBuffer text = new StringBuffer();
        for (int i = 0; i < lines.size(); i++) {
            text.append(((TextItem) lines.elementAt(i)).text);
        }
        return text.toString();
    }

    /** Waits for a toast and closes it with FIRE; returns its text. */
    public static String closeToast() throws Exception {
        assertTrue(waitFor(() -> GameState.components[1] instanceof Toast, 10000));
        String text = toastText();
        press(FIRE);
        // The toast is gone once components[1] is null again.
        assertTrue(waitFor(() -> GameState.components[1] == null, 5000));
        return text;
    }

    /** The first line of a list row. */
    public static String firstLine(Object row) {
        return ((TextItem) ((TextAreaListItem) row).content.children.elementAt(0)).text;
    }

    /** GET on the stand-in, as the user with these UID/UB headers (uid null: none); returns the reply. */
    public static String get(String pathAndQuery, String uid, String ub) throws Exception {
        // This works only after startServer has set gamecenter.server.
        HttpURLConnection c = (HttpURLConnection) new URL("http://" + System.getProperty("gamecenter.server") + pathAndQuery).openConnection();
        if (uid != null) {
            c.setRequestProperty("UID", uid);
            // UB is sent only together with UID.
            c.setRequestProperty("UB", ub);
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try (InputStream in = c.getInputStream()) {
            // The whole reply is collected before decoding, so a multi-byte UTF-8 character is
            // never split.
            for (int b; (b = in.read()) >= 0; ) {
                out.write(b);
            }
        }
        return new String(out.toByteArray(), StandardCharsets.UTF_8);
    }

    /** The text of the first element of that name in a reply. */
    public static String tag(String xml, String name) {
        // Skips the opening tag: for "uid", "<uid>" is 3 + 2 = 5 characters.
        int i = xml.indexOf("<" + name + ">") + name.length() + 2;
        return xml.substring(i, xml.indexOf("</" + name + ">", i));
    }

    /** A new player registered at the stand-in: {uid, ub}. */
    public static String[] newPlayer() throws Exception {
        // With no user headers, auto_reg creates a new player.
        String reply = get("/cmgcenter/op/games/0/auto_reg", null, null);
        return new String[] {tag(reply, "uid"), tag(reply, "ub")};
    }

    /** The player scores on board 1 of game 0. */
    public static void score(String uid, String ub, int score) throws Exception {
        get("/cmgcenter/op/games/0/leaderboards/?leaderboard_id=1&score=" + score, uid, ub);
    }

    /** Set-up on the stand-in for the signed-in player: /stub/friend, /stub/request or /stub/message from friendId. */
    public static void stub(String what, String friendId) throws Exception {
        get("/stub/" + what + "?uid=" + GameState.userProfile.userId + "&friendId=" + friendId, null, null);
    }

    /** A game that opens the game center: shows its own screen and counts the calls back to it. */
    public static class Host extends MIDlet implements GameConfig {
        /**
         * Set by the host thread and read by the test thread, hence volatile.
         */
        public static volatile Host instance;
        public final Canvas screen = new Canvas() {
            protected void paint(Graphics g) {
            }
        };
        /**
         * Counted by the calls from the game center and read by the test thread.
         */
        public volatile int starts, launches;

        protected void startApp() {
            Display.getDisplay(this).setCurrent(screen);
            instance = this; // only now: a Display.getDisplay racing the first one makes a second Display
        }

        protected void pauseApp() {
        }

        protected void destroyApp(boolean unconditional) {
        }

        public void start() {
            starts++;
        }

        public void launch() {
            launches++;
        }

        /** The game's own screen is shown. */
        public boolean shown() {
            return Display.getDisplay(this).getCurrent() == screen;
        }
    }

    /** Starts the stand-in server and Host, and waits for the game's own screen. */
    public static Host startHost() throws Exception {
        startServer();
        startMidlet("unnamed.Emulator$Host");
        // instance is set only after setCurrent, so shown() is checked on a Display that already
        // exists.
        if (!waitFor(() -> Host.instance != null && Host.instance.shown(), 60000)) {
            throw new IllegalStateException("the host game did not start");
        }
        return Host.instance;
    }
}
