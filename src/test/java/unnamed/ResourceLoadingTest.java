/*
 * Starts MoApp once for the whole class, then calls the game's sprite, font and monster loaders
 * directly on shipped files without driving any screen.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Image;

import org.junit.BeforeClass;
import org.junit.Test;

/** The action game's own loaders on the files it ships, run inside the started MoApp. */
public class ResourceLoadingTest {

    @BeforeClass
    public static void start() {
        Emulator.startMidlet("unnamed.MoApp");
        // The font test reads BitmapFont.instance, so the start waits for it as well as for the
        // canvas.
        assertTrue(Emulator.waitFor(() -> GameCanvas.instance != null && BitmapFont.instance != null, 30000));
    }

    @Test
    public void spriteSheetCutsItsFramesByColumnAndByRow() {
        SpriteSheet sheet = new SpriteSheet();
        sheet.load("Img/title/letter1.epg");
        Image[] all = sheet.getFramesByColumn();
        Image[] row = sheet.getRow(0);
        sheet.release();
        assertTrue(all.length >= 5);
        // A whole number of rows of equal length fills the column-ordered frames. The width check
        // expects frames cut at one size.
        assertEquals(0, all.length % row.length);
        assertEquals(all[0].getWidth(), row[1].getWidth());
        assertNotNull(all[all.length - 1]);
    }

    @Test
    public void fontMeasuresTheTextItDraws() {
        BitmapFont font = BitmapFont.instance;
        assertTrue(font.getCharHeight() > 0);
        // Each glyph here measures the same, so two characters give twice the width of one.
        assertEquals(2 * font.stringWidth("菜"), font.stringWidth("菜单"));
        assertEquals(0, font.stringWidth(""));
    }

    @Test
    public void stageEnemiesAreReadAsFiveShortRecords() {
        // Index 4 is the data StagePlayTest checks against stage 5's sprite count, read as a flat
        // array of five shorts per record.
        short[] data = GameCanvas.instance.loadMonsterData(4);
        assertTrue(data.length >= 5);
        assertEquals(0, data.length % 5);
    }
}
