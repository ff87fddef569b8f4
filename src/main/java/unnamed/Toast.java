package unnamed;

import javax.microedition.lcdui.Graphics;

import game.core.GameCanvas;

/**
 * A short notice over the screen (GameState puts it in components[1]): a framed box with a
 * "提示" caption and the text widget added to it. It closes on any key, a tap, or after three
 * seconds.
 */
public final class Toast extends Component {

	/** The frame: left edge, top edge and height (the caption takes the first 25 pixels). */
	public int frameLeft;
	public int frameTop;
	public int frameHeight;
	/** Top of the text area. */
	public int textY;

	/**
	 * The three seconds count from construction, not from the first paint.
	 */
	private final long shownAt = System.currentTimeMillis();

	public Toast() {
		// On a 240-pixel screen the box is 192 wide and starts at x 24.
		width = GameCanvas.screenWidth * 4 / 5;
		height = 40;
		// 25 pixels of caption above the 40-pixel text area.
		frameHeight = height + 25;
		frameLeft = (GameCanvas.screenWidth - width) >> 1;
		frameTop = (GameCanvas.screenHeight - frameHeight) >> 1;
		textY = frameTop + 25;
	}

	private void close() {
		visible = false;
		// Clears the slot only if it still holds this toast, so a newer notice there stays.
		if (GameState.components[1] == this) {
			GameState.components[1] = null;
		}
	}

	public void update() {
		// Any change of key action closes it, as does the timeout.
		if (GameCanvas.changedAction != 0 || System.currentTimeMillis() - shownAt > 3000) {
			close();
		}
	}

	public void pointerReleased() {
		close();
	}

	public void paint(Graphics g) {
		g.setColor(0xFFFFFF);
		g.fillRect(frameLeft, frameTop, width, frameHeight);
		g.setColor(0x59A9DE);
		// The caption bar is 20 pixels tall; the text area starts at 25.
		g.fillRect(frameLeft, frameTop, width, 20);
		g.drawRect(frameLeft, frameTop, width - 1, frameHeight - 1);
		g.setFont(Fonts.title);
		g.setColor(0xFFFFFF);
		g.drawString("提示", frameLeft + 5, frameTop + 2, Graphics.TOP | Graphics.LEFT);
		// Paints the children, such as the text widget, over the box.
		super.paint(g);
	}
}
