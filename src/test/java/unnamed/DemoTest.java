package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** '*' on the title replays stage 7 with ByteTables.tableOne as the keys; a key brings the title back. */
public class DemoTest {

    @Test
    public void replayMovesByTheRecordedKeys() throws Exception {
        final GameCanvas canvas = Play.title();
        Emulator.press(canvas, 42);
        assertTrue(Emulator.waitFor(() -> Play.level() != null && Play.level().player != null && Play.level().gamePhase == 0, 30000));
        final GameLevel level = Play.level();
        assertEquals(7, canvas.stageNumber);
        // tableOne holds '2' at indices 12..38 and no key until 45: frames 40..45 show 27 steps up
        int y = -1;
        // The frame counter is read before and after the position, so a kept sample is known to
        // come from frames 40..45. A sample seen only after frame 45 fails the test.
        while (y < 0) {
            final int first = level.frameCounter;
            final int playerY = level.player.screenY;
            final int last = level.frameCounter;
            assertTrue(first <= 45);
            if (first >= 40 && last <= 45) {
                y = playerY;
            }
            Emulator.sleep(5);
        }
        // The player starts on the bottom edge, so 27 steps up leave it 27 * moveSpeed above it.
        assertEquals(canvas.screenHeight - level.player.height - 27 * level.player.moveSpeed, y);
        // Any key ends the replay: the menu passes through state 5, then returns to the title
        // state 0 with demoMode off.
        Emulator.press(canvas, 53);
        assertTrue(Emulator.waitFor(() -> canvas.menu != null && canvas.menu.state == 5, 10000));
        assertTrue(Emulator.waitFor(() -> canvas.menu.state == 0 && !GameCanvas.demoMode, 20000));
    }
}
