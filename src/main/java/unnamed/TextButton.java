package unnamed;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

/**
 * An input row: a caption (label) followed by a framed field showing text (fieldWidth wide,
 * plus 3 pixels of frame on each side). Choosing it is left to
 * the owner (it opens the InputBox); the owner writes the result into text.
 */
public final class TextButton extends TextItem {

	/** The caption in front of the field, or null. */
	public String label;
	public int labelWidth;
	public int fieldWidth;

	public TextButton(String label, Font font, int width) {
		super(0, null, font);
		this.label = label;
		// Measured once, in the font given here.
		labelWidth = label == null ? 0 : font.stringWidth(label);
		// 3 pixels of frame above and below the text.
		height = font.getHeight() + 6;
		setWidth(width);
	}

	/** Widens the field so it shows at least the given width. */
	public void setMinWidth(int min) {
		if (fieldWidth < min) {
			fieldWidth = min;
			// 5 pixels of gap after a label plus 6 of frame. A 40-pixel label and a 60-pixel field
			// give width 111.
			width = labelWidth + (label == null ? 0 : 5) + fieldWidth + 6;
		}
	}

	public void setWidth(int width) {
		this.width = width;
		// The given width covers label, gap and field; the 6 frame pixels go on top. Width 100
		// with a 40-pixel label gives field 55 and width 106.
		fieldWidth = width - labelWidth - (label == null ? 0 : 5);
		this.width = width + 6;
	}

	public void drawText(Graphics g) {
		g.setFont(font);
		// Centres the text: height minus font height is 6, so ty is y + 3.
		int ty = y + ((height - font.getHeight()) >> 1);
		int fx = x;
		if (label != null) {
			g.setColor(0);
			g.drawString(label, x, ty, Graphics.TOP | Graphics.LEFT);
			fx += labelWidth + 5;
		}
		g.setColor(0xFFFFFF);
		g.fillRect(fx, y, fieldWidth + 6, height);
		g.setColor(active ? 0xFF8F00 : 0x8CBFE0);
		g.drawRect(fx, y, fieldWidth + 5, height - 1);
		if (text != null) {
			int cx = g.getClipX();
			int cy = g.getClipY();
			int cw = g.getClipWidth();
			int ch = g.getClipHeight();
			// Narrows the clip to inside the frame so long text is cut there; the caller's clip is
			// put back afterwards.
			g.clipRect(fx + 2, y, fieldWidth + 2, height);
			g.setColor(color);
			g.drawString(text, fx + 3, ty, Graphics.TOP | Graphics.LEFT);
			g.setClip(cx, cy, cw, ch);
		}
	}
}
