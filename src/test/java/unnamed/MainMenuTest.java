package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;


import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/**
 * MoApp from its first start (memory record stores, so no save): the splash with sound on, the
 * title, the main menu's rows, settings holding for the stage, the saved game, help, about, exit.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class MainMenuTest {

    /**
     * Shared by all tests, which run in name order on one MIDlet.
     */
    private static GameCanvas canvas;

    private static Object get(Object owner, String name) {
        return Emulator.field(owner.getClass(), owner, name);
    }

    private static Object music() {
        // The sound manager's player, null while no music plays.
        return get(GameCanvas.soundManager, "player");
    }

    /** Waits for the main menu's opening slide to end, so it takes keys. */
    private static void menu() {
        assertTrue(Emulator.waitFor(() -> canvas.menu != null && canvas.menu.state == 1
                && !((Boolean) get(canvas.menu, "sliding")).booleanValue(), 20000));
    }

    /** Moves the cursor to row and presses OK. */
    private static void open(int row) throws Exception {
        menu();
        // Down (-2) until the row is reached. Rows the cursor steps over, such as "continue"
        // without a save, are never selected.
        while (canvas.menu.selectedItem != row) {
            Emulator.press(canvas, -2);
        }
        Emulator.press(canvas, -5);
    }

    /** From a stage: its menu (left soft key), "back to main menu", OK. */
    private static void leaveStage() throws Exception {
        assertTrue(Emulator.waitFor(() -> Play.level() != null && Play.level().gamePhase != 9 && canvas.menu == null, 30000));
        Emulator.sleep(300);
        Emulator.press(canvas, -6);
        Emulator.press(canvas, -2);
        Emulator.press(canvas, -5);
        menu();
    }

    /** Left soft key: sound on (volume 4), the logo plays /logo/G+.mid, "no" to going online: title. */
    @Test
    public void a_splashWithSoundOn() throws Exception {
        Emulator.startMidlet("unnamed.MoApp");
        assertTrue(Emulator.waitFor(() -> GameCanvas.instance != null && GameCanvas.instance.menu != null, 30000));
        canvas = GameCanvas.instance;
        // State 7 is the splash asking about sound.
        assertEquals(7, canvas.menu.state);
        Emulator.sleep(1000);
        Emulator.press(canvas, -6);
        assertEquals(4, GameCanvas.volumeLevel);
        assertTrue(Emulator.waitFor(() -> get(canvas.menu.scene, "midiPlayer") != null, 10000));
        // loadStage 2 with more than 60 ticks means the logo has played through to the prompt.
        assertTrue(Emulator.waitFor(() -> canvas.menu.loadStage == 2 && canvas.menu.scene.animTick > 60, 30000));
        // the prompt has released the logo and its music
        assertTrue(Emulator.waitFor(() -> get(canvas.menu.scene, "midiPlayer") == null, 5000));
        // -7, the right soft key, answers "no" to going online.
        Emulator.press(canvas, -7);
        // the title, with the menu music
        assertTrue(Emulator.waitFor(() -> canvas.menu.state == 0 && music() != null, 30000));
        assertEquals(0, GameCanvas.soundManager.currentTrack);
    }

    /** OK on the title; nine rows, the cursor wraps and steps over "continue" without a save. */
    @Test
    public void b_mainMenuCursor() throws Exception {
        Emulator.press(canvas, -5);
        menu();
        assertFalse(canvas.hasSave);
        assertEquals(0, canvas.menu.selectedItem);
        Emulator.press(canvas, -2);
        // Down from 0 lands on 2 because row 1, "continue", is stepped over without a save.
        assertEquals(2, canvas.menu.selectedItem);
        Emulator.press(canvas, -1);
        assertEquals(0, canvas.menu.selectedItem);
        Emulator.press(canvas, -1);
        // Up from 0 wraps to 8, the last of nine rows.
        assertEquals(8, canvas.menu.selectedItem);
        Emulator.press(canvas, -2);
        assertEquals(0, canvas.menu.selectedItem);
    }

    /** Settings: volume 2 and speed fast; back on the menu the music plays; the new game keeps both. */
    @Test
    public void c_settingsHoldForTheStage() throws Exception {
        open(5);
        assertEquals(2, canvas.menu.state);
        assertNull(music());
        // Left (-3) twice takes volume from 4 to 2. Down moves to the speed row and right (-4)
        // raises speed to 2.
        Emulator.press(canvas, -3);
        Emulator.press(canvas, -3);
        Emulator.press(canvas, -2);
        Emulator.press(canvas, -4);
        Emulator.press(canvas, -4);
        Emulator.press(canvas, -4);
        assertEquals(2, GameCanvas.volumeLevel);
        assertEquals(2, canvas.speedLevel);
        Emulator.press(canvas, -7);
        assertEquals(1, canvas.menu.state);
        assertNotNull(music());
        open(0);
        assertTrue(Emulator.waitFor(() -> Play.level() != null && Play.level().gamePhase == 9
                && GameCanvas.soundManager.currentTrack == 5 && music() != null, 30000));
        assertEquals(2, GameCanvas.volumeLevel);
        // 10 ms frames: far more than the 60 ms of the slow speed would give in a second
        final int start = GameCanvas.frameTick;
        Emulator.sleep(1000);
        // Adding 1001 before % 1001 keeps the count right across a wrap. From 990 to 30 it gives
        // (30 - 990 + 1001) % 1001 = 41.
        assertTrue((GameCanvas.frameTick - start + 1001) % 1001 > 40);
        // OK skips the story. Leaving the stage then leaves a save behind.
        Emulator.press(canvas, -5);
        leaveStage();
        assertTrue(canvas.hasSave);
    }

    /** Volume 0 is silent: leaving settings starts no music. */
    @Test
    public void d_volumeZeroIsSilent() throws Exception {
        open(5);
        Emulator.press(canvas, -3);
        Emulator.press(canvas, -3);
        // Two more lefts take volume from 2 to 0.
        assertEquals(0, GameCanvas.volumeLevel);
        Emulator.press(canvas, -7);
        assertEquals(0, GameCanvas.soundManager.currentTrack);
        assertNull(music());
    }

    /** With a save the cursor starts on "continue", which resumes the saved stage without the story. */
    @Test
    public void e_continueTheSave() throws Exception {
        menu();
        open(1);
        assertTrue(Emulator.waitFor(() -> Play.level() != null && Play.level().gamePhase == 0 && canvas.menu == null, 30000));
        // Stage 5, the one c's new game saved.
        assertEquals(5, canvas.stageNumber);
        leaveStage();
    }

    /** New game over a save asks first: "no" keeps it, "yes" starts over with the story. */
    @Test
    public void f_newGameOverwriteConfirm() throws Exception {
        open(0);
        // State 6 asks before overwriting. OK answers "no", and right (-4) moves to "yes".
        assertEquals(6, canvas.menu.state);
        Emulator.press(canvas, -5);
        assertEquals(1, canvas.menu.state);
        assertEquals(1, canvas.menu.selectedItem);
        open(0);
        assertEquals(6, canvas.menu.state);
        Emulator.press(canvas, -4);
        Emulator.press(canvas, -5);
        assertTrue(Emulator.waitFor(() -> Play.level() != null && Play.level().gamePhase == 9, 30000));
        Emulator.press(canvas, -5);
        leaveStage();
    }

    /** Help: five pages turned with left and right, both ways round; right soft key back. */
    @Test
    public void g_helpPages() throws Exception {
        open(6);
        assertEquals(4, canvas.menu.state);
        for (int page = 2; page <= 5; ++page) {
            Emulator.press(canvas, -4);
            // helpPage is a byte field, so the expected value is cast to byte for equals to match.
            assertEquals((byte) page, get(canvas.menu, "helpPage"));
        }
        Emulator.press(canvas, -4);
        // Right on page 5 wraps to 1, and left on 1 wraps back to 5.
        assertEquals((byte) 1, get(canvas.menu, "helpPage"));
        Emulator.press(canvas, -3);
        assertEquals((byte) 5, get(canvas.menu, "helpPage"));
        Emulator.press(canvas, -7);
        assertEquals(1, canvas.menu.state);
    }

    /** About shows /about.png until the right soft key. */
    @Test
    public void h_about() throws Exception {
        open(7);
        assertEquals(9, canvas.menu.state);
        assertTrue(Emulator.waitFor(() -> get(canvas.menu, "aboutImage") != null, 5000));
        Emulator.press(canvas, -7);
        assertEquals(1, canvas.menu.state);
        // Leaving releases the image.
        assertNull(get(canvas.menu, "aboutImage"));
    }

    /** Rows 3 and 4 need the game center signed in: without it, the network prompt; "no" returns. */
    @Test
    public void i_onlineRowsAskForTheNetwork() throws Exception {
        open(3);
        // State 10 is the network prompt. The right soft key answers "no".
        assertEquals(10, canvas.menu.state);
        Emulator.press(canvas, -7);
        open(4);
        assertEquals(10, canvas.menu.state);
        Emulator.press(canvas, -7);
        assertEquals(1, canvas.menu.state);
    }

    /** Exit asks first: the right soft key returns to the menu, the left one ends the MIDlet. */
    @Test
    public void y_exitConfirm() throws Exception {
        // Named "y_" so it sorts after the other tests, since its second part ends the MIDlet.
        open(8);
        assertEquals(8, canvas.menu.state);
        Emulator.press(canvas, -7);
        assertEquals(1, canvas.menu.state);
        open(8);
        // Checked first so the wait below shows the left soft key is what ended the MIDlet.
        assertTrue(org.microemu.MIDletBridge.getCurrentMIDlet() instanceof MoApp);
        Emulator.press(canvas, -6);
        assertTrue(Emulator.waitFor(() -> !(org.microemu.MIDletBridge.getCurrentMIDlet() instanceof MoApp), 10000));
    }
}
