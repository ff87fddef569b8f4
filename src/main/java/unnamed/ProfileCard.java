package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * A row with a picture on the left and a text block (block) beside it. Its height is the taller
 * of the two plus padding above and below; a divider line may close it.
 */
public final class ProfileCard extends TextItem {

	public Image avatar;
	public FormItem block;
	public int leftMargin = 5;
	public int middleMargin = 5;
	public int rightMargin = 5;
	public boolean showDivider = true;

	public ProfileCard() {
		padding = 5;
	}

	public ProfileCard(int top, int width) {
		this();
		y = top;
		this.width = width;
	}

	public void setImage(Image image) {
		avatar = image;
		layout();
	}

	/** Puts the text block beside the picture and sizes the card to fit it. */
	public void addRow(FormItem row) {
		block = row;
		layout();
	}

	private int avatarWidth() {
		return avatar == null ? 0 : avatar.getWidth();
	}

	private void layout() {
		int h = avatar == null ? 0 : avatar.getHeight();
		if (block != null) {
			int left = x + leftMargin + avatarWidth() + middleMargin;
			block.x = left;
			// The width left over is the card width minus the left margin, the picture, the middle
			// margin and the right margin.
			block.setWidth(width - (left - x) - rightMargin);
			if (block.height > h) {
				h = block.height;
			}
			// Centres the block vertically. With a 35 px picture, a 20 px block and padding 5,
			// block.y is y + 12 and height is 45.
			block.y = y + padding + ((h - block.height) >> 1);
		}
		height = h + (padding << 1);
	}

	public void drawText(Graphics g) {
		// Layout runs on every paint, so a card moved by its list keeps its block beside the
		// picture.
		layout();
		if (avatar != null) {
			g.drawImage(avatar, x + leftMargin, y + ((height - avatar.getHeight()) >> 1), Graphics.TOP | Graphics.LEFT);
		}
		if (block != null) {
			block.paint(g);
		}
		if (showDivider) {
			g.setColor(0xE0E0E0);
			g.drawLine(x, y + height - 1, x + width - 1, y + height - 1);
		}
	}

	public void update() {
		if (block != null) {
			block.update();
		}
	}

	public void pointerPressed() {
		if (block != null) {
			block.pointerPressed();
		}
	}

	public void pointerReleased() {
		if (block != null) {
			block.pointerReleased();
		}
	}
}
