/*
 * Small MIDlet that shows a full-screen GameCanvas built with the MIDlet itself. startApp fetches
 * the Display and makes the canvas current, and destroyApp clears the display, drops the canvas
 * and signals destruction.
 */
package unnamed;

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

public class MoApp extends MIDlet {
   private Display display;
   private GameCanvas canvas = new GameCanvas(this);

   public MoApp() {
	   canvas.setFullScreenMode(true);
   }

   protected void startApp() {
   	display = Display.getDisplay( this);
   	display.setCurrent( canvas);
   }

   public void pauseApp() {}

   public void destroyApp( boolean unconditional) {
   	display.setCurrent( null);
   	canvas = null;
   	notifyDestroyed();
   }
}
