package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;


import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/**
 * What GameCanvas keeps and saves, used by play: the record stores "oz", "Coin" and "xx" through
 * GameCanvas's own methods, items picked up, a continue spending a coin, the final score in the
 * table (after a game over and after the last stage), and a cleared stage offered by the main
 * menu's "continue". One MoApp runs through all, in order.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class ItemsAndSavesTest {

    /**
     * Shared by all tests: each one starts where the one before it left the game.
     */
    private static GameCanvas canvas;

    private static Object get(Object owner, String name) {
        return Emulator.field(owner.getClass(), owner, name);
    }

    private static boolean offering() {
        return ((Boolean) get(Play.level(), "offering")).booleanValue();
    }

    /** Waits for the main menu to take keys. */
    private static void menu() {
        assertTrue(Emulator.waitFor(() -> canvas.menu != null && canvas.menu.state == 1
                && !((Boolean) get(canvas.menu, "sliding")).booleanValue(), 20000));
    }

    /** Waits for a stage in play (past loading and the story). */
    private static GameLevel playing() throws Exception {
        // A negative loadProgress means loading is over. Phase 9 is the story, which OK (-5)
        // skips.
        assertTrue(Emulator.waitFor(() -> Play.level() != null && Play.level().player != null
                && (Play.level().gamePhase == 0 || Play.level().gamePhase == 9) && canvas.menu == null
                && ((Integer) get(canvas, "loadProgress")).intValue() < 0, 30000));
        if (Play.level().gamePhase == 9) {
            Emulator.press(canvas, -5);
        }
        assertTrue(Emulator.waitFor(() -> Play.level().gamePhase == 0, 5000));
        return Play.level();
    }

    /** The player's last energy of the last life goes: game over. */
    private static void die(GameLevel level) {
        // One life left with one health point, so the loss that follows is a game over and not
        // just a lost life.
        canvas.lives = 1;
        level.player.size = 0;
        level.player.health = 1;
        level.player.state2 = 2;
    }

    @Test
    public void a_recordStoresRoundTrip() throws Exception {
        canvas = Play.title();
        // Each field gets a value unlike the one set before loading, so every assertion below can
        // only pass through the store.
        canvas.hasSave = true;
        canvas.stageNumber = 6;
        canvas.weaponType = 1;
        canvas.weaponLevel = 2;
        canvas.score = 123456;
        canvas.bombs = 4;
        canvas.lives = 2;
        GameCanvas.coins = 1;
        canvas.saveSettings();
        canvas.stageNumber = 5;
        canvas.weaponType = 0;
        canvas.weaponLevel = 0;
        canvas.score = 0;
        canvas.bombs = 0;
        canvas.lives = 0;
        GameCanvas.coins = 0;
        canvas.loadSettings();
        assertTrue(canvas.hasSave);
        assertEquals(6, canvas.stageNumber);
        assertEquals(1, canvas.weaponType);
        assertEquals(2, canvas.weaponLevel);
        assertEquals(123456, canvas.score);
        assertEquals(4, canvas.bombs);
        assertEquals(2, canvas.lives);
        assertEquals(1, GameCanvas.coins);

        GameCanvas.coins = 7;
        GameCanvas.saveCoins();
        GameCanvas.coins = 0;
        GameCanvas.loadCoins();
        assertEquals(7, GameCanvas.coins);

        // insertScore returns the row: 20000 lands at index 1, under a higher score already in the
        // table.
        assertEquals(1, GameCanvas.insertScore("abc", 20000));
        GameCanvas.saveScores();
        // Zeroed so that only loadScores can bring the 20000 back.
        GameCanvas.scoreValues[1] = 0;
        GameCanvas.loadScores();
        assertEquals(20000, GameCanvas.scoreValues[1]);

        // back to a first start's store: no save
        canvas.hasSave = false;
        // Stage 5 with no save, so b's new game starts at stage 5 and saves it.
        canvas.stageNumber = 5;
        canvas.saveSettings();
    }

    @Test
    public void b_itemsPickedUp() throws Exception {
        // OK is pressed until a stage exists, stepping through the title, the menu and a new game.
        while (Play.level() == null) {
            Emulator.press(canvas, -5);
            Emulator.sleep(300);
        }
        final GameLevel level = playing();
        final Actor p = level.player;
        final LayoutNode[] items = (LayoutNode[]) get(level, "items");
        // stage 5's first two records name items B (3) and P (2) in their fourth field; both units
        // stand in the line of fire at the start, leave their items when shot down, and '2' flies
        // the player up over the items
        final short[] records = canvas.loadMonsterData(4);
        // The two items sit at indices 3 and 8, the fourth field of records five shorts long.
        assertEquals(3, records[3]);
        assertEquals(2, records[8]);
        assertTrue(Emulator.waitFor(() -> holds(items, 3) && holds(items, 2), 10000));
        // Key code 50 is '2'. It is held until both items are taken, then released.
        canvas.keyPressed(50);
        assertTrue(Emulator.waitFor(() -> canvas.bombs == 4 && canvas.weaponLevel == 1, 10000));
        canvas.keyReleased(50);
        // Health 2 is below the 5 that item 0 brings it to, so the pickup shows.
        p.size = 127;
        p.health = 2;
        level.putItem(0, p.screenX, p.screenY);
        assertTrue(Emulator.waitFor(() -> p.health == 5, 5000));
        level.putItem(2, p.screenX, p.screenY);
        assertTrue(Emulator.waitFor(() -> canvas.weaponLevel == 2, 5000));
        level.putItem(1, p.screenX, p.screenY);
        assertTrue(Emulator.waitFor(() -> canvas.weaponType == 1, 5000));
        // the changed weapon fires: shot 2 + 3 * 1 + 2
        assertTrue(Emulator.waitFor(() -> holds(level.entities, 7), 5000));
        level.putItem(4, p.screenX, p.screenY);
        assertTrue(Emulator.waitFor(() -> p.specialWeapon == 1 || p.specialWeapon == 2, 5000));
        // The special weapon's shot type is 21 plus its number: 22 or 23.
        assertTrue(Emulator.waitFor(() -> holds(level.entities, 21 + p.specialWeapon), 5000));
        // bombs stop at five
        level.putItem(3, p.screenX, p.screenY);
        // The second bomb item lies 20 pixels lower. Both are taken, yet 4 plus 2 stops at 5.
        level.putItem(3, p.screenX, p.screenY + 20);
        assertTrue(Emulator.waitFor(() -> !holds(items, 3), 5000));
        assertEquals(5, canvas.bombs);
    }

    /** True while one of nodes (items on the ground, or the player's shots in flight) is of type typeId. */
    private static boolean holds(LayoutNode[] nodes, int typeId) {
        for (int i = 0; i < nodes.length; ++i) {
            if (nodes[i] != null && nodes[i].typeId == typeId) {
                return true;
            }
        }
        return false;
    }

    @Test
    public void c_gameOverWithCoinsSpendsOneToGoOn() throws Exception {
        final GameLevel level = Play.level();
        // This depends on b leaving a stage in play.
        assertEquals(3, GameCanvas.coins);
        canvas.score = 30000;
        die(level);
        assertTrue(Emulator.waitFor(ItemsAndSavesTest::offering, 20000));
        // OK (-5) accepts the offer to go on.
        Emulator.press(canvas, -5);
        assertTrue(Emulator.waitFor(() -> level.gamePhase == 0, 5000));
        assertEquals(2, GameCanvas.coins);
        assertEquals(3, canvas.lives);
        assertEquals(5, level.player.health);
        assertFalse(offering());
        // the spent coin is in the "Coin" store
        GameCanvas.coins = 9;
        GameCanvas.loadCoins();
        assertEquals(2, GameCanvas.coins);
    }

    @Test
    public void d_finalScoreGoesIntoTheTable() throws Exception {
        final GameLevel level = Play.level();
        die(level);
        assertTrue(Emulator.waitFor(ItemsAndSavesTest::offering, 20000));
        // "back to the main menu" instead of going on
        Emulator.press(canvas, -2);
        Emulator.press(canvas, -5);
        menu();
        assertEquals(2, GameCanvas.coins);
        final int top = GameCanvas.scoreValues[0];
        // At least 30000, the score set in c, because play may have added to it.
        assertTrue(top >= 30000);
        GameCanvas.scoreValues[0] = 0;
        GameCanvas.loadScores();
        assertEquals(top, GameCanvas.scoreValues[0]);
        // The 20000 from a moves from index 1 to 2 under the new top score.
        assertEquals(20000, GameCanvas.scoreValues[2]);
    }

    @Test
    public void e_clearedStageIsOfferedByContinue() throws Exception {
        // the new game of b saved stage 5: "continue" plays it
        assertTrue(canvas.hasSave);
        // With a save, the cursor starts on "continue" (row 1).
        assertEquals(1, canvas.menu.selectedItem);
        Emulator.press(canvas, -5);
        GameLevel level = playing();
        assertEquals(5, canvas.stageNumber);
        canvas.score = 4321;
        canvas.weaponLevel = 2;
        canvas.bombs = 1;
        level.stageCleared = true;
        final GameLevel cleared = level;
        // Waits for a different level object, not just a non-null one, since the cleared level may
        // still be current.
        assertTrue(Emulator.waitFor(() -> Play.level() != cleared && Play.level() != null, 30000));
        level = playing();
        assertEquals(6, canvas.stageNumber);
        // the MIDlet closed and started again: its fields come from the stores
        canvas.stageNumber = 5;
        canvas.score = 0;
        canvas.weaponLevel = 0;
        canvas.bombs = 3;
        GameCanvas.coins = 3;
        canvas.hasSave = false;
        canvas.loadSettings();
        GameCanvas.loadCoins();
        assertTrue(canvas.hasSave);
        assertEquals(6, canvas.stageNumber);
        // At least 4321, because play may add to the score before the save.
        assertTrue(canvas.score >= 4321);
        assertEquals(2, canvas.weaponLevel);
        assertEquals(1, canvas.bombs);
        assertEquals(2, GameCanvas.coins);
        // and the main menu's "continue" restarts there
        Emulator.press(canvas, -6);
        Emulator.press(canvas, -2);
        Emulator.press(canvas, -5);
        menu();
        assertEquals(1, canvas.menu.selectedItem);
        Emulator.press(canvas, -5);
        level = playing();
        assertNotNull(level);
        assertEquals(6, canvas.stageNumber);
        assertEquals(2, canvas.weaponLevel);
    }

    @Test
    public void f_lastStageClearedPutsTheScoreInTheTable() throws Exception {
        final GameLevel six = Play.level();
        // Stage 7 is the last, so clearing it ends on the main menu with no save and the score
        // ranked.
        six.stageCleared = true;
        assertTrue(Emulator.waitFor(() -> Play.level() != six && Play.level() != null, 30000));
        final GameLevel seven = playing();
        assertEquals(7, canvas.stageNumber);
        canvas.score = 40000;
        seven.stageCleared = true;
        menu();
        assertFalse(canvas.hasSave);
        final int top = GameCanvas.scoreValues[0];
        assertTrue(top >= 40000);
        GameCanvas.scoreValues[0] = 0;
        GameCanvas.loadScores();
        assertEquals(top, GameCanvas.scoreValues[0]);
    }
}
