package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static unnamed.Emulator.*;

import org.junit.Test;

/**
 * The more-games page as a game opens it: GameState.start(MIDlet) -> code 100 -> MoreGamesLoadThread ->
 * MoreGamesScreen (code 7); paging, "下载" and "返回游戏" back to the game's own screen.
 */
public class MoreGamesTest {

    private static ListWidget list() {
        return (ListWidget) ((MoreGamesScreen) GameState.components[0]).components.elementAt(0);
    }

    @Test
    public void pagesDownloadsAndGoesBackToTheGame() throws Exception {
        // The more-games page loads before anyone signs in, hence the long wait.
        GameState.start(startHost());
        assertTrue(waitFor(() -> GameState.components != null && GameState.components[0] instanceof MoreGamesScreen, 60000));
        final MoreGamesScreen first = (MoreGamesScreen) GameState.components[0];
        assertEquals("下载", first.labels[0]);
        assertEquals("返回游戏", first.labels[1]);
        // 15 games at 10 a page give pages of 10 and 5.
        assertEquals(11, list().items.size()); // ten of the fifteen games and the pager row

        for (int i = 0; i < 10; i++) {
            press(DOWN);
        }
        // Ten DOWN presses must reach row 10, the pager row.
        press(FIRE); // "下一页"
        assertTrue(waitFor(() -> GameState.components[0] instanceof MoreGamesScreen && GameState.components[0] != first, 20000));
        assertEquals(6, list().items.size()); // the last five and the pager row

        press(DOWN);
        press(LEFT_SOFT); // "下载" the second game of page two
        assertTrue(waitFor(() -> requested.size() > 0, 5000));
        // Page two holds games 600011 to 600015; the second of them is 600012.
        assertTrue(requested.lastElement().endsWith("/game/600012.html"));

        press(RIGHT_SOFT); // "返回游戏"
        assertTrue(waitFor(() -> Host.instance.shown(), 5000));
    }
}
