package unnamed;

final class RemoveAndStartThread extends Thread {
	private ChallengeScreen screen;

	RemoveAndStartThread(final ChallengeScreen thiS) {
		screen = thiS;
	}

	public final void run() {
		ChallengeScreen.beforeRemove(screen);
		// Both panels are removed first, then only the search panel is added back and shown.
		screen.items.removeElement(screen.friendPanel);
		screen.items.removeElement(screen.searchPanel);
		screen.resetPanels();
		screen.add(screen.searchPanel);
		screen.searchPanel.visible = true;
		// The friend panel may be null, so it is checked before being hidden.
		if (screen.friendPanel  != null) {
			screen.friendPanel.visible = false;
		}

		screen.searchPanel.layout();
		AppController.hideWaiting();
	}
}
