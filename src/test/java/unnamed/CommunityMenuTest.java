package unnamed;

import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static unnamed.Emulator.*;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The settings page (code 9) opened from the home page's "菜单" (the more-games page from the menu
 * is in HomePageTest, as the game opens it in MoreGamesTest).
 */
public class CommunityMenuTest {

    @BeforeClass
    public static void start() throws Exception {
        startGameCenter();
    }

    /** "菜单" -> "设置", the last entry; returns the new settings page. */
    private static SettingsPage openSettings() throws Exception {
        // The page shown before is kept so that the wait needs a newly built settings page, not
        // the one already on screen.
        final Object before = GameState.components[0];
        press(LEFT_SOFT);
        // UP on the freshly opened menu lands on "设置", the last entry.
        press(UP);
        press(FIRE);
        assertTrue(waitFor(() -> GameState.components[0] instanceof SettingsPage && GameState.components[0] != before, 10000));
        return (SettingsPage) GameState.components[0];
    }

    private static ImageLabel check(SettingsPage page, int row) {
        ListWidget list = (ListWidget) page.components.elementAt(0);
        return (ImageLabel) ((TextAreaListItem) list.items.elementAt(row)).content.children.elementAt(0);
    }

    @Test
    public void twoChangedSettingsAreShownWhenTheListIsOpenedAgain() throws Exception {
        SettingsPage first = openSettings();
        assertSame(GameState.checkOn, check(first, 0).image);
        press(FIRE); // turns the row over at the server; the toast is closed after
        closeToast();
        // Two DOWNs move the focus from row 0 to row 2.
        press(DOWN);
        press(DOWN);
        press(FIRE);
        closeToast();
        assertSame(GameState.checkOff, check(first, 2).image);

        back(HomeScreen.class);
        SettingsPage again = openSettings();
        // A new page is read from the server again: rows 0 and 2 were turned over, and row 1 keeps
        // its state.
        assertSame(GameState.checkOff, check(again, 0).image);
        assertSame(GameState.checkOn, check(again, 1).image);
        assertSame(GameState.checkOff, check(again, 2).image);
    }
}
