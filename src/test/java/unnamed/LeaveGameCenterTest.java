package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static unnamed.Emulator.*;

import java.net.ServerSocket;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The game center as a host game opens it, GameState.start(MIDlet, GameConfig) (code 99): the right
 * soft key gives the game its own screen back, and a sign-in without a server shows the
 * connection toast.
 */
public class LeaveGameCenterTest {

    private static String server;

    @BeforeClass
    public static void start() throws Exception {
        startHost();
        // Kept because the other test points the property at a closed port, and this test's first
        // step sets it back.
        server = System.getProperty("gamecenter.server");
    }

    /** Right soft key on the game center's page: the game's screen is shown again. */
    private static void leave() throws Exception {
        press(RIGHT_SOFT);
        assertTrue(waitFor(() -> Host.instance.shown(), 5000));
        assertFalse(GameState.running);
        sleep(500); // the canvas thread ends its last frame before another start
    }

    @Test
    public void theRightSoftKeyGivesTheGameItsScreenBack() throws Exception {
        System.setProperty("gamecenter.server", server);
        GameState.start(Host.instance, Host.instance);
        assertTrue(waitFor(() -> GameState.components[0] instanceof HomeScreen, 60000));
        assertEquals("返回游戏", ((BaseScreen) GameState.components[0]).labels[1]);
        leave();
    }

    @Test
    public void aSignInWithoutAServerShowsTheConnectionToast() throws Exception {
        // Port 0 takes a free port. Closing the socket leaves nothing listening there, so the
        // sign-in cannot connect.
        try (ServerSocket free = new ServerSocket(0)) {
            System.setProperty("gamecenter.server", "127.0.0.1:" + free.getLocalPort());
        }
        GameState.start(Host.instance, Host.instance);
        assertTrue(waitFor(() -> GameState.components[1] instanceof Toast, 30000));
        assertEquals("连接失败,请修改网络设置,采用CMWAP连接", toastText());
        // The toast leaves by itself and the home page still comes up without a server.
        assertTrue(waitFor(() -> GameState.components[0] instanceof HomeScreen
                && GameState.components[1] == null, 60000));
        leave();
    }
}
