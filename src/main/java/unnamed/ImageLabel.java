/*
 * Draws an image at the item's top-left corner, sized to the image.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * A picture placed like a line of text.
 */
public final class ImageLabel extends TextItem {

	public Image image;

	public ImageLabel(Image image) {
		this.image = image;
		// A null image leaves the size unset and draws nothing.
		if (image != null) {
			width = image.getWidth();
			height = image.getHeight();
		}
	}

	public void drawText(Graphics g) {
		if (image != null) {
			g.drawImage(image, x, y, Graphics.TOP | Graphics.LEFT);
		}
	}
}
