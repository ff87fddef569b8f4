/*
 * Background thread that loads friend activity, used both for the first friend fetch and for
 * friend paging. It refetches the page, swaps a rebuilt friend list into the screen in place of
 * both lists, activates and shows it, deactivates the player list and hides the loading indicator.
 */
package unnamed;

final class FriendListLoader extends Thread {
    private HomeScreen screen;

    FriendListLoader(HomeScreen screen) {
        this.screen = screen;
    }

    public final void run() {
        // Clearing friendData first means onCommand treats it as unloaded until loadFriendData
        // finishes.
        screen.friendData = null;
        HomeScreen.loadFriendData(this.
                screen);
        screen.components.removeElement(screen.
                playersList);
        screen.components.removeElement(screen.
                friendsList);
        HomeScreen.buildFriendListFrom(this.
                screen);
        screen.addComponent(screen.friendsList);
        if (screen.playersList != null) {
            screen.playersList.active = false;
        }

        // set active and show
        screen.friendsList.active = true;
        screen.friendsList.show();
        GameState.hideLoading();
    }
}
