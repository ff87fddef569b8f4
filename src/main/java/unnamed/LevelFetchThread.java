package unnamed;

final class LevelFetchThread extends Thread {
	private ChallengeStartScreen screen;

	LevelFetchThread(final ChallengeStartScreen thiS) {
		screen  = thiS;
	}

	public final void run() {

		// The channel is taken from the selected app entry; an out-of-range selectedIndex throws
		// here.
		String appStart = ((AppInfo) ChallengeStartScreen.challenges 
			.elementAt(screen.levelIndex ))
			.appChannel ;
		
		ChallengeInfo battleStart =  
		GameState.sponsorChallenge(  
		ChallengeStartScreen.getStep(screen),
		screen.durationButton.text.trim(),
		ChallengeStartScreen.rivalId,
		appStart);
		
		// The wait indicator is hidden before the result is handled and also when the request
		// returns null.
		GameState.hideLoading();
		if (battleStart  != null) {
			// Code "0" launches the level, "3001" shows a notice with the extra text, any other
			// code shows the extra text as a message.
			if ("0".equals(battleStart.description)) {
				GameState.stop(); 

				System.out.println("....................levelId:" + appStart);
				GameState.config.launch();

			}
			else if ("3001".equals(battleStart.description )) {
				ChallengeStartScreen.showDialog(screen, battleStart.extra );
			} else {
				GameState.showToast((battleStart.extra ));
			}
		}

	}
}
