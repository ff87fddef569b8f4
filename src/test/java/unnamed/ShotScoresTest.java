package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** The player's shots meet a unit put in their way, take its hit points and score its stageTable score. */
public class ShotScoresTest {

    @Test
    public void shotUnitScores() throws Exception {
        final GameLevel level = Play.newGame();
        // With the stage emptied, only the unit added can change the score.
        level.clearUnits();
        final int score = GameCanvas.instance.score;
        // Placed at the player's screenX, the unit lies in the shots' path.
        level.addUnit((byte) 3, 13, 0, (byte) 0, (short) 0, level.player.screenX, 100, (byte) 8, (byte) 0, (byte) 1);
        assertTrue(Emulator.waitFor(() -> GameCanvas.instance.score != score, 10000));
        // 3 * 11 + 9 = 42: entry 9 of unit type 3's 11-entry row, the type added above.
        assertEquals(score + GameCanvas.stageTable[3 * 11 + 9], GameCanvas.instance.score);
    }
}
