package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.Vector;

import javax.microedition.lcdui.Display;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;
import org.microemu.app.ui.Message;

/**
 * The action game and the game center joined, against the stand-in: the game's menu opens the
 * game center, which signs in and gives the game back; a finished game's score is uploaded; a
 * challenge accepted in the game center starts a stage.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class GameLinkTest {

    /**
     * These are the same key codes as in Emulator, without a static import of that class.
     */
    private static final int DOWN = -2, FIRE = -5, LEFT_SOFT = -6, RIGHT_SOFT = -7;
    private static GameCanvas game;

    @BeforeClass
    public static void startGame() throws Exception {
        Emulator.startServer();
        game = Play.title();
        Emulator.press(game, FIRE);
        // Menu state 1 is the main menu that gameOver also returns to.
        assertTrue(Emulator.waitFor(() -> game.menu.state == 1, 5000));
    }

    /** Moves the main menu's cursor to row (keys are ignored while the menu slides in). */
    private static void row(int row) throws Exception {
        // At most 40 DOWNs. Presses made while the menu slides in are lost, so DOWN is repeated
        // until the cursor is on the row.
        for (int i = 0; i < 40 && game.menu.selectedItem != row; i++) {
            Emulator.press(game, DOWN);
        }
        assertEquals(row, game.menu.selectedItem);
    }

    /** The main menu's new game (over the save with '1'), past the story into play. */
    private static GameLevel newGame() throws Exception {
        row(0);
        for (int i = 0; i < 40 && Play.level() == null; i++) { // keys wait for the menu's slide
            // When the menu reaches state 6, '1' starts the game over the save. FIRE is pressed at
            // every other point.
            Emulator.press(game, game.menu != null && game.menu.state == 6 ? '1' : FIRE);
        }
        // The level reaches phase 9 first. FIRE is then pressed until it reaches phase 0, play.
        assertTrue(Emulator.waitFor(() -> Play.level() != null && Play.level().gamePhase == 9, 30000));
        final GameLevel level = Play.level();
        for (int i = 0; i < 40 && level.gamePhase != 0; i++) { // keys wait for the loading
            Emulator.press(game, FIRE);
        }
        assertEquals(0, level.gamePhase);
        return level;
    }

    /** The last energy of the last life lost with no coin to go on: back on the main menu. */
    private static void gameOver(GameLevel level) {
        // One life, no coins and one health leave nothing to continue with once the player's state
        // is set.
        game.lives = 1;
        GameCanvas.coins = 0;
        level.player.health = 1;
        level.player.state2 = 2;
        assertTrue(Emulator.waitFor(() -> game.menu != null && game.menu.state == 1, 20000));
    }

    /** The game center's "返回游戏": the game's canvas again, paused until OK. */
    private static void backToTheGame() throws Exception {
        Emulator.press(GameState.gameCanvas, RIGHT_SOFT);
        assertTrue(Emulator.waitFor(() -> Display.getDisplay(game.app).getCurrent() == game, 5000));
        // Leaving the game center stops its loop, so GameState.running is false.
        assertFalse(GameState.running);
        // The game is paused. The wait lets its canvas take keys before FIRE resumes play.
        Emulator.sleep(500);
        Emulator.press(game, FIRE);
    }

    /** Not signed in: a finished game asks nothing of the network. */
    @Test
    public void a_offlineGameUploadsNothing() throws Exception {
        // Runs first by name: b_ signs in, and after that a finished game is online.
        final GameLevel level = newGame();
        gameOver(level);
        Emulator.sleep(1000);
        assertEquals(0, level.menuChoice);
        assertEquals("", Connectivity.results[0]);
    }

    /**
     * Row 4 offline: state 10; its "是" signs in to the game center, which gives the menu back.
     * Online, rows 3 and 4 open the portal page and the more-games page.
     */
    @Test
    public void b_menuOpensTheGameCenter() throws Exception {
        row(4);
        Emulator.press(game, FIRE);
        assertEquals(10, game.menu.state);
        Emulator.press(game, LEFT_SOFT);
        assertTrue(Emulator.waitFor(() -> GameState.components != null && GameState.components[0] instanceof HomeScreen, 60000));
        // Signing in makes Connectivity available, which changes what rows 3 and 4 do.
        assertTrue(Connectivity.isAvailable());
        backToTheGame();
        assertTrue(Emulator.waitFor(() -> game.menu.state == 1, 5000));

        // online now: row 3 asks the phone for the portal page, row 4 opens the more-games page
        final Vector urls = new Vector();
        // The portal page goes out through platformRequest and reaches this listener.
        Message.addListener((level, title, text, cause) -> urls.addElement(text));
        row(3);
        Emulator.press(game, FIRE);
        assertTrue(Emulator.waitFor(() -> urls.size() > 0 && ((String) urls.lastElement()).endsWith(game.pendingUrl), 5000));
        row(4);
        Emulator.press(game, FIRE);
        assertTrue(Emulator.waitFor(() -> GameState.components[0] instanceof MoreGamesScreen, 60000));
        backToTheGame();
        assertTrue(Emulator.waitFor(() -> game.menu.state == 1, 5000));
    }

    /** Game over: the score goes to the overall board and StatusWaitThread sees "0". */
    @Test
    public void c_finishedGameUploadsTheScore() throws Exception {
        final GameLevel level = newGame();
        game.score = 4321;
        gameOver(level);
        assertTrue(Emulator.waitFor(() -> level.menuChoice == 1 && "".equals(Connectivity.results[0]), 10000));
        final int score = game.score + GameLevel.scores[2]; // kills after 4321 count too
        // Looks for the player's entry among the first 50 of board 1.
        Vector board = GameState.getHighScores(1, 50);
        boolean found = false;
        for (int i = 0; i < board.size(); i++) {
            UserProfile user = (UserProfile) board.elementAt(i);
            found |= user.userId.equals(GameState.userProfile.userId) && user.score == score;
        }
        assertTrue(found);
    }

    /** "应战" on the challenge 阿强 sent: the game center closes and a new game starts. */
    @Test
    public void d_challengeStartsAStage() throws Exception {
        game.scoreScreen.show();
        assertTrue(Emulator.waitFor(() -> GameState.components[0] instanceof HomeScreen, 60000));
        // Screen code 3 opens ChallengeScreen. The wait also needs components[1] empty, so no
        // toast takes the keys.
        GameState.instance.pendingValue = 3;
        assertTrue(Emulator.waitFor(() -> GameState.components[0] instanceof ChallengeScreen
                && GameState.components[1] == null, 20000));
        // DOWN then FIRE chooses "应战".
        Emulator.press(GameState.gameCanvas, DOWN);
        Emulator.press(GameState.gameCanvas, FIRE);
        assertTrue(Emulator.waitFor(() -> Display.getDisplay(game.app).getCurrent() == game, 10000));
        Emulator.sleep(500);
        Emulator.press(game, FIRE);
        assertTrue(Emulator.waitFor(() -> Play.level() != null && Play.level().gamePhase == 9, 30000));
        assertEquals(5, game.stageNumber);
    }
}
