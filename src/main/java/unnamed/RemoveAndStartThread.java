/*
 * Reloads challenge list B on its own thread: it fetches the data, replaces both lists in the
 * screen's components with a rebuilt listB, shows it, hides listA and hides the loading indicator
 * last.
 */
package unnamed;

final class RemoveAndStartThread extends Thread {
	private ChallengeScreen screen;

	RemoveAndStartThread(final ChallengeScreen thiS) {
		screen = thiS;
	}

	public final void run() {
		ChallengeScreen.loadChallengesB(screen);
		// Both lists are removed before listB is rebuilt and added, so components ends up with one
		// listB and no listA.
		screen.components.removeElement(screen.listA);
		screen.components.removeElement(screen.listB);
		screen.buildListB();
		screen.addComponent(screen.listB);
		screen.listB.visible = true;
		if (screen.listA  != null) {
			screen.listA.visible = false;
		}

		screen.listB.show();
		GameState.hideLoading();
	}
}
