/*
 * Runs MoApp through Play.title, which answers the splash prompts with the right soft key. It then
 * reads the sound players through reflection and opens the main menu. One cursor step and OK
 * should end the MIDlet and set the canvas's exit flag.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Field;

import org.junit.Test;

/** Sound off at the splash (volume 0: no logo or menu music); the menu's portal row ends the MIDlet. */
public class PortalRowTest {

    /**
     * Looks only at fields declared on the object's own runtime class, so an inherited field
     * throws NoSuchFieldException.
     */
    private static Object get(Object owner, String name) throws Exception {
        final Field field = owner.getClass().getDeclaredField(name);
        field.setAccessible(true);
        return field.get(owner);
    }

    @Test
    public void soundOffThenPortalRow() throws Exception {
        final GameCanvas canvas = Play.title();
        assertEquals(0, GameCanvas.volumeLevel);
        assertNull(get(canvas.menu.scene, "midiPlayer"));
        assertNull(get(GameCanvas.soundManager, "player"));
        Emulator.press(canvas, -5);
        // Any exception while polling counts as still sliding, so waitFor keeps trying until its
        // 10 s limit.
        assertTrue(Emulator.waitFor(() -> {
            try {
                return !((Boolean) get(canvas.menu, "sliding")).booleanValue();
            } catch (Exception e) {
                return false;
            }
        }, 10000));
        // A single step lands on 2 rather than 1 because row 1 is stepped over when there is no
        // save, as in MainMenuTest.
        Emulator.press(canvas, -2);
        assertEquals(2, canvas.menu.selectedItem);
        assertTrue(org.microemu.MIDletBridge.getCurrentMIDlet() instanceof MoApp);
        Emulator.press(canvas, -5);
        assertTrue(Emulator.waitFor(() -> !(org.microemu.MIDletBridge.getCurrentMIDlet() instanceof MoApp), 10000));
        assertTrue(canvas.exitHandled);
    }
}
