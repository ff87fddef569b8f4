/*
 * Base MIDlet that creates the game canvas, records itself in the static instance and shows the
 * canvas when the platform starts it. showGame and showScreen switch the display between the
 * canvas and any other Displayable, and commandAction handles the back and clear commands of a log
 * form.
 */
package game.core;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.midlet.MIDlet;

import unnamed.Gfx;

public class MyMidlet  extends MIDlet implements CommandListener{

	public static MyMidlet instance;

	public GameCanvas gameCanvas;

	private Form logForm;
	private Command backCommand, clearCommand;
	
	
	public MyMidlet() {
		instance = this;
		display = Display.getDisplay(this);


		// The canvas is created here but its run loop is not started.
		gameCanvas = new GameCanvas();
		
	}
	
	
	public void startApp(){

        Display.getDisplay(this).setCurrent(gameCanvas);

	}
	
	
	
	public final void showGame() { 
        Display.getDisplay(this).setCurrent(gameCanvas);
        // Full-screen mode is set again each time the canvas comes back to the display.
        gameCanvas.setFullScreenMode(true);  
	}

	public final void showScreen(Displayable d) {
        Display.getDisplay(this).setCurrent(d); 
	}
	
	
	public void pauseApp() {

	}

	public void destroyApp(final boolean unconditional) {

	}



	public Display display;



	/**
	 * Commands are matched by identity with the stored Command objects: back returns to the game
	 * canvas, and clear empties the log form.
	 */
	public void commandAction(Command cmd, Displayable d) {
		Gfx.log(new StringBuffer(" commandAction     ").append(d)
		.toString());
		if (d == logForm) {
			if (cmd == backCommand) {
				showGame();
			} else if (cmd == clearCommand) {
				// the log form and its commands are created on first use
				if (logForm == null) {
					logForm = new Form("LOG", null);
					if (clearCommand == null) {
						clearCommand = new Command("\u6e05\u9664", Command.OK, 0);
					}
					logForm.addCommand(clearCommand);
					if (backCommand == null) {
						backCommand = new Command("\u8fd4\u56de", Command.BACK, 0);
					}
					logForm.addCommand(backCommand);
					logForm.setCommandListener(this);
				}
				logForm.deleteAll();
			}
		}

	}
}
