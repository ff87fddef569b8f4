package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import org.junit.BeforeClass;
import org.junit.Test;

/** The settings page (code 9) and the more-games page (code 7) opened from the home page's "菜单". */
public class CommunityMenuTest {

    private static final int UP = -1, DOWN = -2, FIRE = -5, LEFT_SOFT = -6, RIGHT_SOFT = -7;

    @BeforeClass
    public static void start() throws Exception {
        Emulator.startGameCenter();
    }

    private static void openMenuEntry(int downs, int ups) throws Exception {
        Emulator.press(LEFT_SOFT);
        for (int i = 0; i < downs; i++) {
            Emulator.press(DOWN);
        }
        for (int i = 0; i < ups; i++) {
            Emulator.press(UP);
        }
        Emulator.press(FIRE);
    }

    /** FIRE on the selected row turns its value over at the server; the toast is closed after. */
    private static void toggle() throws Exception {
        Emulator.press(FIRE);
        assertTrue(Emulator.waitFor(() -> GameState.components[1] != null, 10000));
        Emulator.press(FIRE);
        assertTrue(Emulator.waitFor(() -> GameState.components[1] == null, 5000));
    }

    private static ImageLabel check(SettingsPage page, int row) {
        ListWidget list = (ListWidget) page.components.elementAt(0);
        return (ImageLabel) ((TextAreaListItem) list.items.elementAt(row)).content.children.elementAt(0);
    }

    @Test
    public void twoChangedSettingsAreShownWhenTheListIsOpenedAgain() throws Exception {
        openMenuEntry(0, 1); // "设置", the last entry
        assertTrue(Emulator.waitFor(() -> GameState.components[0] instanceof SettingsPage, 10000));
        final SettingsPage first = (SettingsPage) GameState.components[0];
        assertSame(GameState.checkOn, check(first, 0).image);
        toggle();
        Emulator.press(DOWN);
        Emulator.press(DOWN);
        toggle();
        assertSame(GameState.checkOff, check(first, 2).image);

        Emulator.press(RIGHT_SOFT);
        assertTrue(Emulator.waitFor(() -> GameState.components[0] instanceof FriendsScreen, 10000));
        openMenuEntry(0, 1);
        assertTrue(Emulator.waitFor(() -> GameState.components[0] instanceof SettingsPage
                && GameState.components[0] != first, 10000));
        SettingsPage again = (SettingsPage) GameState.components[0];
        assertSame(GameState.checkOff, check(again, 0).image);
        assertSame(GameState.checkOn, check(again, 1).image);
        assertSame(GameState.checkOff, check(again, 2).image);
        Emulator.press(RIGHT_SOFT);
        assertTrue(Emulator.waitFor(() -> GameState.components[0] instanceof FriendsScreen, 10000));
    }

    @Test
    public void moreGamesFromTheMenuGoBackToTheHomePage() throws Exception {
        openMenuEntry(5, 0); // "逛逛"
        assertTrue(Emulator.waitFor(() -> GameState.components[0] instanceof SubPage, 20000));
        SubPage page = (SubPage) GameState.components[0];
        assertEquals("菜单", page.labels[0]);
        ListWidget list = (ListWidget) page.components.elementAt(0);
        assertEquals(11, list.items.size()); // ten games and the pager row
        Emulator.press(RIGHT_SOFT);
        assertTrue(Emulator.waitFor(() -> GameState.components[0] instanceof FriendsScreen, 10000));
    }
}
