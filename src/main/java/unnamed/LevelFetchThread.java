/*
 * Background request that starts a challenge on the level chosen in ChallengeStartScreen. It sends
 * the step, the trimmed duration, the rival and that level's appChannel to
 * GameState.sponsorChallenge, hides the loading indicator, then acts on the result code.
 */
package unnamed;

final class LevelFetchThread extends Thread {
	private ChallengeStartScreen screen;

	LevelFetchThread(final ChallengeStartScreen thiS) {
		screen  = thiS;
	}

	public final void run() {

		String levelId = ((AppInfo) ChallengeStartScreen.challenges 
			.elementAt(screen.levelIndex ))
			.appChannel ;
		
		ChallengeInfo result =  
		GameState.sponsorChallenge(  
		ChallengeStartScreen.getStep(screen),
		screen.durationButton.text.trim(),
		ChallengeStartScreen.rivalId,
		levelId);
		
		// Hidden before the result is checked, so it also goes away when the result is null.
		GameState.hideLoading();
		if (result  != null) {
			// Code "0" stops the current game and launches the configured one; "3001" shows a
			// dialog with the returned text; any other code shows that text as a toast.
			if ("0".equals(result.description)) {
				GameState.stop(); 

				System.out.println("....................levelId:" + levelId);
				GameState.config.launch();

			}
			else if ("3001".equals(result.description )) {
				ChallengeStartScreen.showDialog(screen, result.extra );
			} else {
				GameState.showToast((result.extra ));
			}
		}

	}
}
