package unnamed;

/**
 * Background thread that fetches a page of the player's games (and the first game's picture) and
 * puts the rebuilt list in place of either list of the profile screen.
 */
final class TaPageLoader extends Thread {
    private TaProfileScreen screen;

    TaPageLoader(TaProfileScreen screen) {
        this.screen = screen;
    }

    public final void run() {
        TaProfileScreen.loadTaGamesAndAvatar(screen);
        // Both panels are removed before the rebuild so neither is listed twice; only taPanel goes
        // back.
        screen.components.removeElement(screen.friendPanel);
        screen.components.removeElement(screen.taPanel);
        screen.buildTaList();
        screen.addComponent(screen.taPanel);
        screen.friendPanel.active = false;
        screen.taPanel.active = true;
        screen.taPanel.show();
        // Loading is hidden only once the new list is showing.
        GameState.hideLoading();
    }
}
