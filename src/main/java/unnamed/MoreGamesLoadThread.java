package unnamed;

/**
 * Builds the more-games page; GameState.update switches to it (code 7) once moreGamesScreen is set.
 */
final class MoreGamesLoadThread extends Thread {
    private GameState state;

    MoreGamesLoadThread(GameState state) {
        this.state = state;
    }

    public final void run() {
        // Assigned only once the page is fully built, which is what signals the switch.
        state.moreGamesScreen = new MoreGamesScreen();
    }
}
