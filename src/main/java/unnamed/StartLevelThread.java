/*
 * Same request as LevelFetchThread but with level id "0": it sponsors the challenge from the
 * screen's step, duration and rival, hides the loading indicator, then launches the game on code
 * "0", shows a dialog on "3001" or a toast otherwise. A null result only hides the indicator.
 */
package unnamed;

final class StartLevelThread extends Thread {
	private ChallengeStartScreen screen;

	StartLevelThread(final ChallengeStartScreen thiS) {
		screen = thiS;
	}

	public final void run() {
		String levelId = "0"; 
		ChallengeInfo result = GameState.sponsorChallenge( 
				ChallengeStartScreen.getStep(screen), 
				screen.durationButton.text.trim(), 
				ChallengeStartScreen.rivalId, levelId);
		
		GameState.hideLoading();  

		if (result  != null) {
			if ("0".equals(result.description)) {
				
				GameState.stop();
				System.out .println("....................levelId:" + levelId);
				GameState.config.launch();

			} else if ("3001".equals(result.description)) {
				ChallengeStartScreen.showDialog(screen, result.extra );
			} else {
				GameState.showToast((result.extra ));
			}
		}

	}
}
