package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static unnamed.Emulator.*;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * MainMidlet against the stand-in: sign-in (code 99 -> MainLoadThread -> code 0), the news pages
 * of the home page, the nickname through "(修改)" and its rules, and the "菜单" module menu with
 * the more-games page it opens.
 */
public class HomePageTest {

    /**
     * Both too-short and too-long names get this toast, so the lengths 2 and 9 in the rules test
     * expect the same text.
     */
    private static final String LENGTH = "输入的昵称长度请大于4,小于16";

    @BeforeClass
    public static void start() throws Exception {
        startGameCenter();
    }

    private static HomeScreen home() {
        return (HomeScreen) GameState.components[0];
    }

    /** Focus back on the tab bar of the home page, its first tab chosen. */
    private static void toTabBar() throws Exception {
        // With focus in the header block, DOWN leaves it first, because the UP presses below only
        // move focus out of a list.
        if (home().header.block.active) {
            press(DOWN);
        }
        // At most twelve presses, so a list that keeps focus fails the later assertions instead of
        // looping forever.
        for (int i = 0; i < 12 && (home().playersList.active || home().friendsList != null && home().friendsList.active); i++) {
            press(UP);
        }
        // The friends list being among the components means the second tab is shown, and LEFT
        // returns to the first.
        if (home().friendsList != null && home().components.contains(home().friendsList)) {
            press(LEFT);
        }
    }

    /** "(修改)", the name typed into the box and its "确定"; returns the toast's text. */
    private static String submitNickname(String name) throws Exception {
        toTabBar();
        // From the tab bar, UP reaches the header's "(修改)".
        press(UP);
        type(name);
        return closeToast();
    }

    private static String headerName() {
        return ((TextItem) home().header.block.children.elementAt(0)).text;
    }

    /** Down the news list to its last row, the pager row, and FIRE on it; waits for the new page. */
    private static void pager() throws Exception {
        for (int i = 0; i < 12 && home().playersList.selectedIndex < home().playersList.items.size() - 1; i++) {
            press(DOWN);
        }
        // Kept before FIRE because the new page replaces the list object, so a changed reference
        // shows the page arrived.
        final ListWidget shown = home().playersList;
        press(FIRE);
        assertTrue(waitFor(() -> home().playersList != shown, 10000));
    }

    @Test
    public void signInRegistersOnceAndBuildsTheHomePage() throws Exception {
        assertEquals(0, GameState.instance.appliedValue);
        assertNotNull(GameState.userProfile.userId);
        assertEquals(GameState.userProfile.name, headerName());
        assertEquals("菜单", home().labels[0]);
        assertEquals("返回游戏", home().labels[1]);
        String port = System.getProperty("gamecenter.server").substring("127.0.0.1:".length());
        String log = new String(Files.readAllBytes(Paths.get("target/stub-" + port + ".log")), StandardCharsets.UTF_8);
        // Equal first and last index means at most one "/auto_reg" request. Both would be -1 if
        // there were none.
        assertEquals(log.indexOf("/auto_reg"), log.lastIndexOf("/auto_reg"));
    }

    @Test
    public void newsPagesForwardAndBackAndTheFriendsTabLoadsItsOwn() throws Exception {
        toTabBar();
        press(DOWN);
        final Object firstRow = home().playerData.elementAt(0);
        pager(); // "下一页"
        assertEquals(2, GameState.currentPage);
        assertFalse(firstRow.equals(home().playerData.elementAt(0)));
        pager(); // "上一页"
        assertEquals(1, GameState.currentPage);

        toTabBar();
        press(RIGHT); // "好友动态"
        assertTrue(waitFor(() -> home().friendsList != null && home().components.contains(home().friendsList), 10000));
        assertTrue(home().friendData.size() > 0);
        press(LEFT); // back to "玩家动态"
        assertTrue(home().components.contains(home().playersList));
    }

    @Test
    public void aValidNicknameReachesTheHeader() throws Exception {
        String name = "新昵称" + GameState.userProfile.userId;
        assertEquals("昵称修改成功", submitNickname(name));
        assertEquals(name, GameState.userProfile.name);
        assertEquals(name, headerName());
        // After the toast, focus is back in the header, which is why toTabBar starts with DOWN.
        assertTrue(home().header.block.active);
    }

    @Test
    public void nicknameRulesRefuseSpecialCharactersAndLengthsOutside4To16() throws Exception {
        String before = GameState.userProfile.name;
        // A space counts as a special character.
        assertEquals("含有特殊字符", submitNickname("ab cd"));
        assertEquals(LENGTH, submitNickname("ab"));
        // Nine characters are under sixteen yet refused as too long, so the limit counts each of
        // these characters as more than one.
        assertEquals(LENGTH, submitNickname("一二三四五六七八九"));
        assertEquals(before, GameState.userProfile.name);
        assertEquals(before, headerName());
        // An underscore is accepted, and this also leaves the account with a valid changed name.
        assertEquals("昵称修改成功", submitNickname("A_" + GameState.userProfile.userId.substring(3)));
    }

    @Test
    public void theMenuOpensTheModulesTheFlagsAllow() throws Exception {
        toTabBar();
        GameState.moduleEnabled[0] = false; // no leaderboard: achievements come first
        GameState.moduleEnabled[7] = false; // no account: more games come last
        try {
            press(LEFT_SOFT);
            press(FIRE);
            assertTrue(waitFor(() -> GameState.components[0] instanceof AchievementScreen, 10000));
            back(HomeScreen.class);

            // Kept to check that RIGHT_SOFT on the more-games page returns to this same home
            // screen object.
            final Component homePage = GameState.components[0];
            press(LEFT_SOFT);
            // UP from the first entry wraps to the last one.
            press(UP);
            press(FIRE);
            assertTrue(waitFor(() -> GameState.components[0] instanceof MoreGamesScreen, 20000));
            MoreGamesScreen page = (MoreGamesScreen) GameState.components[0];
            assertEquals("菜单", page.labels[0]);
            assertEquals(11, ((ListWidget) page.components.elementAt(0)).items.size()); // ten games and the pager row
            press(RIGHT_SOFT);
            assertTrue(waitFor(() -> GameState.components[0] == homePage, 10000));
        } finally {
            // Restored in finally so a failed assertion does not leave the menu cut down for the
            // other tests.
            GameState.moduleEnabled[0] = true;
            GameState.moduleEnabled[7] = true;
        }
    }
}
