/*
 * Takes Play.newGame into stage 5 and checks the map and monster counts against the loaded data.
 * It then holds key code 50 until the view scrolls past row 2 and looks for a live enemy.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** A new game: stage 5 from its shipped map and monster data; its units come in; '2' walks up the map. */
public class StagePlayTest {

    @Test
    public void newGamePlaysStageFiveAndWalksUpItsMap() throws Exception {
        final GameLevel level = Play.newGame();
        assertEquals(5, GameCanvas.instance.stageNumber);
        assertEquals(level.mapWidth * level.mapRows, level.tiles.length);
        assertEquals(GameCanvas.instance.loadMonsterData(4).length / 5, level.spriteCount);
        final int startY = level.player.screenY;
        // Key code 50 is '2'. It stays held until keyReleased, so the player keeps moving while
        // the wait polls.
        GameCanvas.instance.keyPressed(50);
        assertTrue(Emulator.waitFor(() -> level.scrollRow > 2, 20000));
        GameCanvas.instance.keyReleased(50);
        assertTrue(level.player.screenY < startY);
        boolean unit = false;
        for (int i = 0; i < level.enemies.length; ++i) {
            unit |= level.enemies[i] != null && level.enemies[i].health > 0;
        }
        assertTrue(unit);
    }
}
