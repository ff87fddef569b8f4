package unnamed;

import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** bossAlive clears the stage: stage 6 loads and is saved as the place to continue from. */
public class StageClearTest {

    @Test
    public void clearedStageGoesOnToTheNext() throws Exception {
        final GameLevel level = Play.newGame();
        level.bossAlive = true;
        assertTrue(Emulator.waitFor(() -> Play.level() != level && Play.level() != null && Play.level().gamePhase == 0
                && Play.level().player != null, 30000));
        assertTrue(GameCanvas.midlet.stageNumber == 6 && GameCanvas.midlet.hasSave);
    }
}
