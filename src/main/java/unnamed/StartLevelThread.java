package unnamed;

final class StartLevelThread extends Thread {
	private ChallengeStartScreen screen;

	StartLevelThread(final ChallengeStartScreen thiS) {
		screen = thiS;
	}

	public final void run() {
		// Always asks for level "0", unlike LevelFetchThread, which takes the channel of the
		// selected app.
		String levelId = "0"; 
		ItemInfo result = AppController.requestLevelStart( 
				ChallengeStartScreen.getAuthCode(screen), 
				screen.aliasInput.text.trim(), 
				ChallengeStartScreen.userId, levelId);
		
		// Hidden before the result is checked, so a null result leaves no waiting display.
		AppController.hideWaiting();  

		if (result  != null) {
			if ("0".equals(result.description)) {
				
				AppController.resetState();
				System.out .println("....................levelId:" + levelId);
				AppController.levelLauncher.launch();

			} else if ("3001".equals(result.description)) {
				ChallengeStartScreen.showNotice(screen, result.extra );
			} else {
				AppController.showMessage((result.extra ));
			}
		}

	}
}
