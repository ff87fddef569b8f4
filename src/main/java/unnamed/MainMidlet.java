package unnamed;

import game.core.GameCanvas;
import game.core.MyMidlet;

public class MainMidlet extends MyMidlet {

	private AppController appController;
	
	public MainMidlet() {

		// Flags must be set before AppController is built so its constructor sees them.
		AppController.embedded = false;
		AppController.standalone = true;
		appController = new AppController();

		GameCanvas.setScreen(appController);
		 
		AppController.midlet  = this;
		
		// The game loop starts in the constructor, before startApp shows the canvas.
		new Thread(super.gameCanvas).start();

	}

}
