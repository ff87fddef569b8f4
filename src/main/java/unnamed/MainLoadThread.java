package unnamed;

/**
 * Signs the player in, reads which modules are on, then builds the main page; GameState.update
 * switches to it once homeScreen is set.
 */
final class MainLoadThread extends Thread {
    private GameState state;

    MainLoadThread(GameState state) {
        this.state = state;
    }

    public final void run() {
        GameState.registerWithRetry();
        GameState.loadModulesEnabled();
        // Set last, so the switch happens only after sign-in and module loading have finished.
        state.homeScreen = new HomeScreen();
    }
}
