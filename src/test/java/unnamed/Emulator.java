package unnamed;

import java.io.File;
import java.lang.reflect.Method;
import java.net.Socket;
import java.net.ServerSocket;
import java.util.function.BooleanSupplier;

import javax.microedition.lcdui.Canvas;

/**
 * Test helper: runs a MIDlet in MicroEmulator's headless host inside the test JVM, on the system
 * class loader so that a test reads the MIDlet's own statics, and the stand-in game-center server
 * of stubs/ on a free loopback port. Surefire gives each test class a JVM of its own.
 */
public final class Emulator {

    private Emulator() {
    }

    /** Starts stubs/GameCenterServer.java and points the client at it; returns its port. */
    public static int startServer() throws Exception {
        int port;
        try (ServerSocket probe = new ServerSocket(0)) {
            port = probe.getLocalPort();
        }
        String java = System.getProperty("java.home") + File.separator + "bin" + File.separator + "java";
        final Process server = new ProcessBuilder(java, "stubs/GameCenterServer.java", String.valueOf(port))
                .redirectErrorStream(true).redirectOutput(new File("target/stub-" + port + ".log")).start();
        Runtime.getRuntime().addShutdownHook(new Thread(server::destroy));
        final int p = port;
        if (!waitFor(() -> {
            try (Socket s = new Socket("127.0.0.1", p)) {
                return true;
            } catch (Exception e) {
                return false;
            }
        }, 30000)) {
            throw new IllegalStateException("the stand-in server did not start");
        }
        System.setProperty("gamecenter.server", "127.0.0.1:" + port);
        return port;
    }

    /** Starts the MIDlet class in the headless host on the 240 x 320 device, memory record stores. */
    public static void startMidlet(String midletClass) {
        final String[] args = {"--usesystemclassloader", "--device", "org/microemu/device/large/device.xml", midletClass};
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
        if (!waitFor(() -> GameState.components != null && GameState.components[0] instanceof FriendsScreen, 60000)) {
            throw new IllegalStateException("the game center did not reach its home page");
        }
    }

    /** A key press and release on the game center's canvas. */
    public static void press(int keyCode) throws Exception {
        press(((game.core.MyMidlet) GameState.midlet).gameCanvas, keyCode);
    }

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
            Thread.currentThread().interrupt();
        }
    }

    /** A key press and release on the canvas, as the phone's keypad sends them. */
    public static void press(Canvas canvas, int keyCode) throws Exception {
        key(canvas, "keyPressed", keyCode);
        sleep(120);
        key(canvas, "keyReleased", keyCode);
        sleep(120);
    }

    private static void key(Canvas canvas, String event, int keyCode) throws Exception {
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
}
