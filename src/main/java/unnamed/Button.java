/*
 * A framed button whose size follows its caption; FIRE or a pointer release inside it calls
 * onAction, which reports selectedIndex to the listener.
 */
package unnamed;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

/**
 * A push button with a framed caption. FIRE (onAction) reports it to its listener.
 */
public final class Button extends TextItem {

	/** 0 plain, 1 drawn raised (filled) even without the focus. */
	public int focusState;

	public Button(String text, Font font) {
		this(text, font, font.stringWidth(text));
	}

	public Button(String text, Font font, int textWidth) {
		super(0xFFFFFF, text, font);
		// The frame adds 8 pixels on each side of the caption and 6 pixels to the font height.
		width = textWidth + 16;
		height = font.getHeight() + 6;
	}

	public void onAction() {
		notifyListener();
	}

	public void update() {
		// Action 8 is FIRE, the same code Component.update uses to report a selection.
		if (game.core.GameCanvas.changedAction == 8) {
			onAction();
		}
	}

	public void pointerReleased() {
		// A press that ends outside the button does nothing.
		if (contains(game.core.GameCanvas.pointerX, game.core.GameCanvas.pointerY)) {
			onAction();
		}
	}

	public void drawText(Graphics g) {
		// Orange when focused, darker blue when focusState is 1, light blue otherwise.
		g.setColor(active ? 0xFF8F00 : (focusState == 1 ? 0x59A9DE : 0x8CBFE0));
		g.fillRoundRect(x, y, width, height, 6, 6);
		g.setColor(active ? 0xC06000 : 0x3A7FB0);
		g.drawRoundRect(x, y, width - 1, height - 1, 6, 6);
		g.setFont(font);
		g.setColor(color);
		g.drawString(text, x + (width >> 1), y + ((height - font.getHeight()) >> 1), Graphics.TOP | Graphics.HCENTER);
	}
}
