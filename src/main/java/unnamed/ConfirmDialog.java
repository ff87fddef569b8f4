package unnamed;

import javax.microedition.lcdui.Graphics;

import game.core.GameCanvas;

/**
 * A question dialog (put in GameState.components[1]) with a message and two soft-key answers.
 * The left soft key (or FIRE) sets choice 1, the right soft key choice 0; the dialog then closes
 * and execute() acts on the choice.
 */
public class ConfirmDialog extends Component {

	public String leftLabel = "确定";
	public String rightLabel = "取消";
	public int choice;

	private String[] lines = new String[0];

	public ConfirmDialog() {
		// The dialog is 4/5 of the screen wide and centred, e.g. on a 240-pixel screen it is 192
		// wide at x 24.
		width = GameCanvas.screenWidth * 4 / 5;
		x = (GameCanvas.screenWidth - width) >> 1;
	}

	public void setMessage(String message) {
		lines = Gfx.wrapText(message, Fonts.font, width - 10);
		// A 25-pixel title area, then the lines, then 30 pixels for the answers. For example, 2
		// lines of a 12-pixel font give 25 + 28 + 30 = 83. The dialog has no height or y until
		// setMessage is called.
		height = 25 + lines.length * (Fonts.font.getHeight() + 2) + 30;
		y = (GameCanvas.screenHeight - height) >> 1;
	}

	/** Acts on choice once the dialog is closed. */
	public void execute() {
	}

	private void answer(int c) {
		choice = c;
		visible = false;
		// The slot is cleared only if this dialog still holds it, and execute() runs after that,
		// so it may put a new dialog into components[1].
		if (GameState.components[1] == this) {
			GameState.components[1] = null;
		}
		execute();
	}

	public void update() {
		int key = GameCanvas.changedKeyCode;
		if (key == 99 || key == 8) {
			answer(1);
		} else if (key == 98) {
			answer(0);
		}
	}

	public void pointerReleased() {
		// The bottom 25 pixels are the answer row: a tap on the left half means yes (1), on the
		// right half no (0).
		if (GameCanvas.pointerY >= y + height - 25 && GameCanvas.pointerY < y + height) {
			answer(GameCanvas.pointerX < x + (width >> 1) ? 1 : 0);
		}
	}

	public void paint(Graphics g) {
		g.setColor(0xFFFFFF);
		g.fillRect(x, y, width, height);
		g.setColor(0x59A9DE);
		g.fillRect(x, y, width, 20);
		g.drawRect(x, y, width - 1, height - 1);
		g.setFont(Fonts.title);
		g.setColor(0xFFFFFF);
		g.drawString("提示", x + 5, y + 2, Graphics.TOP | Graphics.LEFT);
		g.setFont(Fonts.font);
		g.setColor(0);
		int ty = y + 25;
		for (int i = 0; i < lines.length; i++) {
			g.drawString(lines[i], x + 5, ty, Graphics.TOP | Graphics.LEFT);
			ty += Fonts.font.getHeight() + 2;
		}
		g.setColor(0x59A9DE);
		int by = y + height - 22;
		if (leftLabel != null) {
			g.drawString(leftLabel, x + 8, by, Graphics.TOP | Graphics.LEFT);
		}
		if (rightLabel != null) {
			g.drawString(rightLabel, x + width - 8, by, Graphics.TOP | Graphics.RIGHT);
		}
	}
}
