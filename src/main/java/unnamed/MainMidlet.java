/*
 * Entry MIDlet: the superclass constructor has already created gameCanvas, so this one sets
 * GameState's static flags, installs a new GameState as the canvas's screen and then starts the
 * canvas loop on its own thread.
 */
package unnamed;

import game.core.GameCanvas;
import game.core.MyMidlet;

public class MainMidlet extends MyMidlet {

	private GameState appController;
	
	public MainMidlet() {

		GameState.fromLoader = false;
		GameState.running = true;
		appController = new GameState();

		GameCanvas.setScreen(appController);
		 
		GameState.midlet  = this;
		
		new Thread(super.gameCanvas).start();

	}

}
