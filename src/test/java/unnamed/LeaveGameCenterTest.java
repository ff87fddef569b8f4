package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.net.ServerSocket;
import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Graphics;
import javax.microedition.midlet.MIDlet;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The game center as a host game opens it, GameState.start(MIDlet, GameConfig) (code 99): the right
 * soft key gives the game its own screen back, and a sign-in without a server shows the
 * connection toast.
 */
public class LeaveGameCenterTest {

    private static final int RIGHT_SOFT = -7;
    private static String server;

    /** A game showing its own screen, from which the test opens the game center. */
    public static class Host extends MIDlet {
        static final Canvas home = new Canvas() {
            protected void paint(Graphics g) {
            }
        };
        static Host midlet;

        protected void startApp() {
            midlet = this;
            Display.getDisplay(this).setCurrent(home);
        }

        protected void pauseApp() {
        }

        protected void destroyApp(boolean unconditional) {
        }
    }

    private static final GameConfig levels = new GameConfig() {
        public void start() {
        }

        public void launch() {
        }
    };

    @BeforeClass
    public static void startHost() throws Exception {
        Emulator.startServer();
        server = System.getProperty("gamecenter.server");
        Emulator.startMidlet("unnamed.LeaveGameCenterTest$Host");
        assertTrue(Emulator.waitFor(() -> Host.midlet != null && Display.getDisplay(Host.midlet).getCurrent() == Host.home, 30000));
    }

    /** Right soft key on the game center's page: the game's screen is shown again. */
    private static void leave() throws Exception {
        Emulator.press(GameState.gameCanvas, RIGHT_SOFT);
        assertTrue(Emulator.waitFor(() -> Display.getDisplay(Host.midlet).getCurrent() == Host.home, 5000));
        assertFalse(GameState.running);
        Emulator.sleep(500); // the canvas thread ends its last frame before another start
    }

    @Test
    public void theRightSoftKeyGivesTheGameItsScreenBack() throws Exception {
        System.setProperty("gamecenter.server", server);
        GameState.start(Host.midlet, levels);
        assertTrue(Emulator.waitFor(() -> GameState.components[0] instanceof FriendsScreen, 60000));
        assertEquals("返回游戏", ((BaseScreen) GameState.components[0]).labels[1]);
        leave();
    }

    @Test
    public void aSignInWithoutAServerShowsTheConnectionToast() throws Exception {
        try (ServerSocket free = new ServerSocket(0)) {
            System.setProperty("gamecenter.server", "127.0.0.1:" + free.getLocalPort());
        }
        GameState.start(Host.midlet, levels);
        assertTrue(Emulator.waitFor(() -> GameState.components[1] instanceof Toast, 30000));
        Vector lines = ((FormItem) GameState.components[1].items.elementAt(0)).children;
        StringBuffer text = new StringBuffer();
        for (int i = 0; i < lines.size(); i++) {
            text.append(((TextItem) lines.elementAt(i)).text);
        }
        assertEquals("连接失败,请修改网络设置,采用CMWAP连接", text.toString());
        assertTrue(Emulator.waitFor(() -> GameState.components[0] instanceof FriendsScreen
                && GameState.components[1] == null, 60000));
        leave();
    }
}
