package unnamed;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;

import javax.microedition.lcdui.Image;

/**
 * A sprite sheet (.epg): one byte for the number of columns, one byte for the number of rows,
 * then a PNG image cut into columns x rows frames of equal size. Names without a leading / are
 * relative to this package. Frames are separate images, so they stay usable after release().
 */
final class SpriteSheet {
    private Image sheet;
    private int columns;
    private int rows;

    /** Loads a sheet; a missing or unreadable file leaves no sheet and prints the error. */
    public final void load(String name) {
        try {
            final InputStream in = this.getClass().getResourceAsStream(name);
            final DataInputStream data = new DataInputStream(in);
            // The two header bytes must be read first; the PNG starts right after them. Each is
            // 0..255.
            this.columns = data.readUnsignedByte();
            this.rows = data.readUnsignedByte();
            // createImage consumes the rest of the stream as the PNG.
            this.sheet = Image.createImage(data);
            data.close();
        } catch (IOException e) {
            this.sheet = null;
            System.out.println("SpriteSheet: " + name + " " + e);
        }
    }

    /** Every frame, down each column in turn, the columns from left to right. */
    public final Image[] getFramesByColumn() {
        // Frame (column c, row r) lands at c * rows + r. With 3 columns and 2 rows, frame (1, 1)
        // is at index 3.
        final Image[] frames = new Image[this.columns * this.rows];
        for (int c = 0; c < this.columns; ++c) {
            for (int r = 0; r < this.rows; ++r) {
                frames[c * this.rows + r] = this.frame(c, r);
            }
        }
        return frames;
    }

    /** The frames of one row, from left to right. */
    public final Image[] getRow(int row) {
        final Image[] frames = new Image[this.columns];
        for (int c = 0; c < this.columns; ++c) {
            frames[c] = this.frame(c, row);
        }
        return frames;
    }

    /**
     * Needs a loaded sheet and nonzero columns and rows.
     */
    private Image frame(int column, int row) {
        // Integer division: a 100-pixel-wide sheet in 3 columns gives 33-pixel frames, and the
        // last pixel is never used.
        final int w = this.sheet.getWidth() / this.columns;
        final int h = this.sheet.getHeight() / this.rows;
        // Transform 0 means no rotation or mirroring; each call makes a new Image.
        return Image.createImage(this.sheet, column * w, row * h, w, h, 0);
    }

    /** Drops the sheet image; frames already taken are kept. */
    public final void release() {
        this.sheet = null;
    }
}
