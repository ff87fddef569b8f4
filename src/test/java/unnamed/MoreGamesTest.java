package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Graphics;
import javax.microedition.midlet.MIDlet;

import org.junit.Test;
import org.microemu.app.ui.Message;

/**
 * The more-games page as a game opens it: GameState.start(MIDlet) -> code 100 -> SubLoadThread ->
 * SubPage (code 7); paging, "下载" and "返回游戏" back to the game's own screen.
 */
public class MoreGamesTest {

    private static final int DOWN = -2, FIRE = -5, LEFT_SOFT = -6, RIGHT_SOFT = -7;

    /** A game showing its own screen, from which the test opens the more-games page. */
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

    private static ListWidget list() {
        return (ListWidget) ((SubPage) GameState.components[0]).components.elementAt(0);
    }

    @Test
    public void pagesDownloadsAndGoesBackToTheGame() throws Exception {
        final Vector urls = new Vector();
        Message.addListener((level, title, text, cause) -> urls.addElement(text));
        Emulator.startServer();
        Emulator.startMidlet("unnamed.MoreGamesTest$Host");
        assertTrue(Emulator.waitFor(() -> Host.midlet != null && Display.getDisplay(Host.midlet).getCurrent() == Host.home, 30000));
        GameState.start(Host.midlet);
        assertTrue(Emulator.waitFor(() -> GameState.components != null && GameState.components[0] instanceof SubPage, 60000));
        final SubPage first = (SubPage) GameState.components[0];
        assertEquals("下载", first.labels[0]);
        assertEquals("返回游戏", first.labels[1]);
        assertEquals(11, list().items.size()); // ten of the fifteen games and the pager row

        for (int i = 0; i < 10; i++) {
            Emulator.press(GameState.gameCanvas, DOWN);
        }
        Emulator.press(GameState.gameCanvas, FIRE); // "下一页"
        assertTrue(Emulator.waitFor(() -> GameState.components[0] instanceof SubPage && GameState.components[0] != first, 20000));
        assertEquals(6, list().items.size()); // the last five and the pager row

        Emulator.press(GameState.gameCanvas, DOWN);
        Emulator.press(GameState.gameCanvas, LEFT_SOFT); // "下载" the second game of page two
        assertTrue(Emulator.waitFor(() -> urls.size() > 0, 5000));
        assertTrue(((String) urls.lastElement()).endsWith("/game/600012.html"));

        Emulator.press(GameState.gameCanvas, RIGHT_SOFT); // "返回游戏"
        assertTrue(Emulator.waitFor(() -> Display.getDisplay(GameState.midlet).getCurrent() == Host.home, 5000));
    }
}
