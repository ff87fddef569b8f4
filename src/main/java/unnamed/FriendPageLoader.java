package unnamed;

/**
 * Background thread that fetches a page of the player's movements and puts the rebuilt list in
 * place of either list of the profile screen.
 */
final class FriendPageLoader extends Thread {
    private TaProfileScreen screen;

    FriendPageLoader(TaProfileScreen screen) {
        this.screen = screen;
    }

    public final void run() {
        // refreshFriends runs here, off the UI thread; the old panels stay in components until it
        // returns.
        TaProfileScreen.refreshFriends(screen);
        screen.components.removeElement(screen.taPanel);
        screen.components.removeElement(screen.friendPanel);
        screen.buildFriendList();
        screen.addComponent(screen.friendPanel);
        // taPanel may not have been built yet, so it is only switched off when it exists.
        if (screen.taPanel != null) {
            screen.taPanel.active = false;
        }
        screen.friendPanel.active = true;
        screen.friendPanel.show();
        GameState.hideLoading();
    }
}
