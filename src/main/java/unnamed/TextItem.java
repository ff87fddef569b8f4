package unnamed;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

/**
 * One line of text (or, in subclasses, one row or picture): a colour, the text and its font. It
 * sizes itself to the text; an active item is drawn highlighted.
 */
public class TextItem extends Component {

	public String text;
	public int color;

	/**
	 * Leaves colour 0, no text or font and the size Component gives, for subclasses to set.
	 */
	public TextItem() {
	}

	public TextItem(int color, String text, Font font) {
		this.color = color;
		this.text = text;
		this.font = font;
		// Without both text and font the width stays as Component left it.
		if (text != null && font != null) {
			width = font.stringWidth(text);
		}
		if (font != null) {
			height = font.getHeight();
		}
	}

	public void paint(Graphics g) {
		drawText(g);
	}

	public void drawText(Graphics g) {
		if (text == null) {
			return;
		}
		if (font != null) {
			g.setFont(font);
		}
		if (active) {
			g.setColor(0xFF8F00);
			// The highlight frame starts one pixel left of the text.
			g.drawRect(x - 1, y, width + 1, height - 1);
		}
		g.setColor(color);
		g.drawString(text, x, y, Graphics.TOP | Graphics.LEFT);
	}
}
