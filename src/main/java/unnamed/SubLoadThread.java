package unnamed;

/**
 * Builds the more-games page; GameState.update switches to it (code 7) once subPage is set.
 */
final class SubLoadThread extends Thread {
    private GameState state;

    SubLoadThread(GameState state) {
        this.state = state;
    }

    public final void run() {
        state.subPage = new SubPage();
    }
}
