/*
 * Refreshes the friend search results on its own thread: it reloads the data, replaces the old
 * list component with a rebuilt one, shows it and then hides the loading indicator.
 */
package unnamed;

final class RemoveFriendThread extends Thread {
	private FriendSearchScreen screen;

	RemoveFriendThread(final FriendSearchScreen thiS) {
		screen = thiS;
	}

	public final void run() {
		FriendSearchScreen.reloadResults(screen);
		// The old list is removed before the rebuilt one is added, so components holds a single
		// list.
		screen.components.removeElement(screen.list);
		FriendSearchScreen.rebuildList(screen);
		screen.addComponent(screen.list);
		screen.list.visible = true;
		screen.list.show();
		GameState.hideLoading();

	}
}
