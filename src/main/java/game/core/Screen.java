/*
 * Base for what GameCanvas updates and draws: on each tick, a value queued in pendingValue is
 * passed to handleEvent, and render calls draw unless appliedValue is -1. defaultWidth and
 * defaultHeight copy the canvas's static size when the Screen is built, so they stay 0 if no
 * GameCanvas has been constructed yet.
 */
package game.core;

import javax.microedition.lcdui.Graphics;

public abstract class Screen extends DelayedAction{

	public int defaultWidth; // screen width
	public int defaultHeight; // screen height

	
	public  static int sharedCounter;
	public  static int frameRate = 10;
	

	
	public final void applyValue(final int a_value) {
		handleEvent(a_value);
	}

	public abstract void handleEvent(int a_event);
	
	
	public final void render(final Graphics g) {
		// appliedValue starts at 0 and tick only stores pending values other than -1, so tick
		// alone never brings this branch about.
		if (appliedValue == -1) {

			System.out.println("  myscreen  尚未初始化  !!!!");

			return;
		}

		draw(g);
	}
	
    public abstract void draw(final Graphics g);
	
	

	public Screen() {
		defaultWidth = GameCanvas.screenWidth;
		defaultHeight= GameCanvas.screenHeight;
	}
	
	/**
	 * Final, so subclasses cannot change the update-then-deliver order of DelayedAction.tick.
	 */
	public final void tick() {
		super.tick();
	}
}
