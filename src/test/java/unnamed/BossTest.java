package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.function.BooleanSupplier;
import java.util.function.IntSupplier;

import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/**
 * The bosses of the stages the game reaches (a new game starts at 5; clears go on to 6 and 7):
 * walking up to the map's top brings the stage's boss down, it fires at the player, the player's
 * shots take its hit points, and once beaten the stage is cleared. Runs in name order, one game.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class BossTest {

    /** The game at stage n: a new game, and earlier stages skipped by clearing them. */
    private static GameLevel stage(int n) throws Exception {
        // Only the first test starts a game; later ones continue it, which relies on name order.
        if (GameCanvas.instance == null) {
            Play.newGame();
        }
        final GameCanvas game = GameCanvas.instance;
        game.speedLevel = 2;
        assertTrue(Emulator.waitFor(BossTest::loaded, 30000));
        while (game.stageNumber < n) {
            final GameLevel level = Play.level();
            // Marking a stage cleared skips it. The wait is for a new level object, so a flag left
            // over is not mistaken for progress.
            level.stageCleared = true;
            assertTrue(Emulator.waitFor(() -> Play.level() != level && loaded(), 30000));
        }
        assertEquals(n, game.stageNumber);
        // Plenty of lives, so deaths on the long walks never end the game.
        game.lives = 99;
        return Play.level();
    }

    /** A stage is loaded and in play. */
    private static boolean loaded() {
        final GameLevel level = Play.level();
        // tick > 0 means at least one frame has run on the new level.
        return level != null && level.player != null && level.gamePhase == 0 && level.tick > 0;
    }

    /** Holds '2' (again after each respawn) until the view reaches the map's top and the boss is made. */
    private static void walkToTheEnd(GameLevel level, BooleanSupplier made) {
        assertTrue(Emulator.waitFor(() -> {
            // Pressed again whenever moveState drops to 0, as after a respawn.
            if (level.player.moveState == 0) {
                // 50 is the key code of '2'.
                GameCanvas.instance.keyPressed(50);
            }
            return made.getAsBoolean();
        }, 120000));
        // Released so the next test starts with no key held.
        GameCanvas.instance.keyReleased(50);
    }

    /** True once an enemy shot of type shotId flies (is in enemies and moves). */
    private static boolean fires(GameLevel level, int shotId) {
        return Emulator.waitFor(() -> {
            for (int i = 0; i < level.enemies.length; ++i) {
                final LayoutNode node = level.enemies[i];
                // Shots have no health left; requiring movement skips ones that are not flying.
                if (node != null && node.health <= 0 && node.typeId == shotId && (node.velocityX != 0 || node.velocityY != 0)) {
                    return true;
                }
            }
            return false;
        }, 20000);
    }

    /** The player's shots lower the boss's hit points; from hp the boss is beaten and the stage cleared. */
    private static void beat(GameLevel level, IntSupplier hitPoints) {
        final int before = hitPoints.getAsInt();
        assertTrue(Emulator.waitFor(() -> hitPoints.getAsInt() < before, 20000));
        assertTrue(Emulator.waitFor(() -> level.stageCleared, 60000));
        // The boss's range is what the tests pass as its hit points.
        assertTrue(hitPoints.getAsInt() <= 0);
        assertEquals(30000, GameLevel.scores[2]);
        for (int i = 0; i < level.enemies.length; ++i) {
            // Clearing leaves no enemy with health.
            assertTrue(level.enemies[i] == null || level.enemies[i].health <= 0);
        }
        assertTrue(Emulator.waitFor(() -> level.gamePhase == 5, 5000));
    }

    @Test
    public void stage5BottomBoss() throws Exception {
        final GameLevel level = stage(5);
        walkToTheEnd(level, () -> level.boss5 != null);
        final BottomBoss b = level.boss5;
        // The boss starts above the screen and comes down to originY 0.
        assertTrue(b.originY < 0);
        assertTrue(Emulator.waitFor(() -> b.active && b.originY == 0, 10000));
        assertTrue(fires(level, 16));
        assertTrue(fires(level, 19));
        // Cleared first, so the check after stage 6 loads proves a new save was made.
        GameCanvas.instance.hasSave = false;
        // A low value lets a few hits beat the boss within the timeouts.
        b.range = 20;
        beat(level, () -> b.range);
        assertTrue(Emulator.waitFor(() -> GameCanvas.instance.stageNumber == 6 && Play.level() != level
                && Play.level() != null && Play.level().gamePhase == 0, 30000));
        // the next stage is saved as the place to continue from
        assertTrue(GameCanvas.instance.hasSave);
    }

    @Test
    public void stage6BossSixMonster() throws Exception {
        final GameLevel level = stage(6);
        walkToTheEnd(level, () -> level.boss6 != null);
        final BossSixMonster b = level.boss6;
        assertEquals(4, b.parts.length);
        assertTrue(Emulator.waitFor(() -> b.active && b.originY == 0, 10000));
        final int x = b.originX;
        assertTrue(fires(level, 9));
        // The boss has moved sideways while firing.
        assertTrue(b.originX != x);
        b.range = 20;
        beat(level, () -> b.range);
        assertTrue(Emulator.waitFor(() -> GameCanvas.instance.stageNumber == 7 && Play.level() != level
                && Play.level() != null && Play.level().gamePhase == 0, 30000));
    }

    @Test
    public void stage7BossMonster2() throws Exception {
        final GameLevel level = stage(7);
        walkToTheEnd(level, () -> level.boss7 != null);
        final BossMonster2 b = level.boss7;
        assertTrue(Emulator.waitFor(() -> b.state == 1 && b.originY == 0, 10000));
        assertTrue(fires(level, 9));
        assertTrue(fires(level, 21));
        // the swinging bullet (setSide) and an arm of its BossEffect
        assertTrue(Emulator.waitFor(() -> b.radius > 0, 20000));
        assertTrue(Emulator.waitFor(() -> b.effect.state == 2, 20000));
        b.range = 20;
        beat(level, () -> b.range);
        assertEquals(2, b.state);
        // the last stage: back to the menu
        assertTrue(Emulator.waitFor(() -> Play.level() == null && GameCanvas.instance.menu != null, 30000));
    }
}
