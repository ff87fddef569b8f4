package unnamed;

import static org.junit.Assert.assertTrue;


/** Test helper: MoApp started headless and played through its splash to the title or into a stage. */
final class Play {

    private Play() {
    }

    /** Starts MoApp, turns the sound off, declines going online and waits for the title. */
    static GameCanvas title() throws Exception {
        Emulator.startMidlet("unnamed.MoApp");
        // The title menu exists only after the splash.
        assertTrue(Emulator.waitFor(() -> GameCanvas.instance != null && GameCanvas.instance.menu != null, 30000));
        final GameCanvas canvas = GameCanvas.instance;
        Emulator.sleep(1000);
        // The first press answers the sound question (PortalRowTest checks volume 0); the second
        // declines going online.
        Emulator.press(canvas, -7);
        assertTrue(Emulator.waitFor(() -> canvas.menu.loadStage == 2, 30000));
        Emulator.press(canvas, -7);
        assertTrue(Emulator.waitFor(() -> canvas.menu.state == 0, 30000));
        return canvas;
    }

    /** From the title: the main menu's new game, past the story, to the first frames of stage 5. */
    static GameLevel newGame() throws Exception {
        final GameCanvas canvas = title();
        Emulator.press(canvas, -5);
        // There is no time limit: presses repeat every 300 ms until a stage exists.
        while (level() == null) {
            Emulator.press(canvas, -5);
            Emulator.sleep(300);
        }
        assertTrue(Emulator.waitFor(() -> level().gamePhase == 9, 30000));
        // OK skips the story; a press the busy loop misses is sent again
        for (int i = 0; i < 10 && level().gamePhase == 9; i++) {
            Emulator.press(canvas, -5);
            Emulator.waitFor(() -> level().gamePhase == 0, 1000);
        }
        assertTrue(level().gamePhase == 0);
        return level();
    }

    /** The stage GameCanvas plays, or null. */
    static GameLevel level() {
        // The private field is read by reflection; it is null before a stage starts.
        return (GameLevel) Emulator.field(GameCanvas.class, GameCanvas.instance, "level");
    }
}
