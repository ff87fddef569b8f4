/*
 * Background thread behind player paging. It refetches the player page, swaps a rebuilt player
 * list into the screen in place of both lists, activates and shows it, deactivates the friend list
 * and hides the loading indicator.
 */
package unnamed;

final class PlayerListLoader extends Thread {
    private HomeScreen screen;

    PlayerListLoader(
            HomeScreen screen) {
        this.screen = screen;
    }

    public final void run() {
        screen.playerData = null;
        HomeScreen.loadPlayerData(this.
                screen);
        // Both lists are removed before the rebuild replaces the playersList field, because the
        // old reference is lost afterwards.
        screen.components.removeElement(screen.
                playersList);
        screen.components.removeElement(screen.
                friendsList);
        HomeScreen.buildPlayerListFrom(this.
                screen);
        screen.addComponent(screen.playersList);
        screen.playersList.active = true;
        if (screen.friendsList != null) {
            screen.friendsList.active = false;
        }
        screen.playersList.show();
        GameState.hideLoading();
    }
}
