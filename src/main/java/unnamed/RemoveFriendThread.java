package unnamed;

final class RemoveFriendThread extends Thread {
	private FriendSearchScreen screen;

	RemoveFriendThread(final FriendSearchScreen thiS) {
		screen = thiS;
	}

	public final void run() {
		// The panel is removed and added again so it ends up last in the item list, then shown and
		// laid out.
		FriendSearchScreen.beforeRemove(screen);
		screen.items.removeElement(screen.panel);
		FriendSearchScreen.afterRemove(screen);
		screen.add(screen.panel);
		screen.panel.visible = true;
		screen.panel.layout();
		AppController.hideWaiting();

	}
}
