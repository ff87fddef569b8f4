package unnamed;

final class LevelFetchThread extends Thread {
	private ChallengeStartScreen screen;

	LevelFetchThread(final ChallengeStartScreen thiS) {
		screen  = thiS;
	}

	public final void run() {

		// The channel is taken from the selected app entry; an out-of-range selectedIndex throws
		// here.
		String appStart = ((AppInfo) ChallengeStartScreen.appList 
			.elementAt(screen.selectedIndex ))
			.appChannel ;
		
		ItemInfo battleStart =  
		AppController.requestLevelStart(  
		ChallengeStartScreen.getAuthCode(screen),
		screen.aliasInput.text.trim(),
		ChallengeStartScreen.userId,
		appStart);
		
		// The wait indicator is hidden before the result is handled and also when the request
		// returns null.
		AppController.hideWaiting();
		if (battleStart  != null) {
			// Code "0" launches the level, "3001" shows a notice with the extra text, any other
			// code shows the extra text as a message.
			if ("0".equals(battleStart.description)) {
				AppController.resetState(); 

				System.out.println("....................levelId:" + appStart);
				AppController.levelLauncher.launch();

			}
			else if ("3001".equals(battleStart.description )) {
				ChallengeStartScreen.showNotice(screen, battleStart.extra );
			} else {
				AppController.showMessage((battleStart.extra ));
			}
		}

	}
}
