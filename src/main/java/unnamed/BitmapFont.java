package unnamed;

import java.io.DataInputStream;
import java.io.IOException;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * The game's bitmap font, drawn in the current colour of GameCanvas.graphics. Font file format: a short
 * glyph count n, a byte glyph width, a byte glyph height, n chars (UTF-16, one per glyph), then a
 * PNG n glyphs wide and one high; a pixel that is not transparent is ink. Every glyph has the same
 * size. Characters the font lacks are left blank.
 */
final class BitmapFont {
    static BitmapFont instance;
    private String chars = "";
    private int width;
    private int height;
    /** ARGB pixels of each glyph. */
    private int[][] glyphs;

    /** Reads a font file; a name without a leading / is relative to this package. */
    public final void load(String name) throws IOException {
        final DataInputStream in = new DataInputStream(this.getClass().getResourceAsStream(name));
        final int count = in.readShort();
        this.width = in.readUnsignedByte();
        this.height = in.readUnsignedByte();
        final StringBuffer buffer = new StringBuffer(count);
        for (int i = 0; i < count; ++i) {
            buffer.append(in.readChar());
        }
        // createImage reads the PNG from the rest of the same stream, so the header and chars must
        // be read first.
        final Image strip = Image.createImage(in);
        in.close();
        this.glyphs = new int[count][this.width * this.height];
        for (int i = 0; i < count; ++i) {
            // Glyph i is the block starting at column i * width of the strip, e.g. with width 12,
            // glyph 3 starts at x 36.
            strip.getRGB(this.glyphs[i], 0, this.width, i * this.width, 0, this.width, this.height);
        }
        this.chars = buffer.toString();
    }

    /** Draws text with its top left corner at (x, y); anchor is always 0 (top left). */
    public final void draw(String text, int x, int y, int anchor) {
        // An empty text returns here, before a zero-width image would be requested from
        // createRGBImage, which rejects that size.
        if (text.length() == 0) {
            return;
        }
        final Graphics g = GameCanvas.graphics;
        // getColor has no alpha, so the alpha byte is forced to opaque. Untouched pixels stay 0,
        // which is transparent.
        final int colour = 0xFF000000 | g.getColor();
        final int lineWidth = text.length() * this.width;
        final int[] pixels = new int[lineWidth * this.height];
        for (int i = 0; i < text.length(); ++i) {
            // A character missing from the font still takes its cell, leaving a blank gap of one
            // glyph width.
            final int index = this.chars.indexOf(text.charAt(i));
            if (index < 0) {
                continue;
            }
            final int[] glyph = this.glyphs[index];
            for (int p = 0; p < glyph.length; ++p) {
                if ((glyph[p] >>> 24) != 0) {
                    // p / width is the glyph row and p % width its column. For example, with width
                    // 8, p 10 is row 1, column 2, at row * lineWidth + i * 8 + 2.
                    pixels[p / this.width * lineWidth + i * this.width + p % this.width] = colour;
                }
            }
        }
        g.drawImage(Image.createRGBImage(pixels, lineWidth, this.height, true), x, y, Graphics.TOP | Graphics.LEFT);
    }

    public final int stringWidth(String text) {
        return text.length() * this.width;
    }

    public final int getCharHeight() {
        return this.height;
    }
}
