package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.io.InputStream;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/**
 * Achievements (code 2) from the home page's "菜单": "我的成就" (unlocked rows first, with the
 * checked image, then the locked ones) and "成就排行" (paging, a row opens that player's profile,
 * 111, and back returns here). The player scores 1500, which unlocks 小试牛刀 beside 初次登场.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class AchievementsTest {

    private static final int DOWN = -2, RIGHT = -4, FIRE = -5, LEFT_SOFT = -6, RIGHT_SOFT = -7;

    @BeforeClass
    public static void start() throws Exception {
        Emulator.startGameCenter();
        HttpURLConnection c = (HttpURLConnection) new URL("http://" + System.getProperty("gamecenter.server")
                + "/cmgcenter/op/games/0/leaderboards/?leaderboard_id=1&score=1500").openConnection();
        c.setRequestProperty("UID", GameState.userProfile.userId);
        c.setRequestProperty("UB", GameState.userProfile.sessionKey);
        try (InputStream in = c.getInputStream()) {
            while (in.read() >= 0) {
            }
        }
    }

    /** GameState shows its loading mark and takes no keys. */
    private static boolean busy() {
        try {
            Field f = GameState.class.getDeclaredField("loading");
            f.setAccessible(true);
            return f.getBoolean(null);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private static boolean showing(Class<?> screen) {
        return screen.isInstance(GameState.components[0]) && !busy();
    }

    /** "菜单" -> "成就" (the second entry). */
    private static AchievementScreen open() throws Exception {
        Emulator.press(LEFT_SOFT);
        Emulator.press(DOWN);
        Emulator.press(FIRE);
        assertTrue(Emulator.waitFor(() -> showing(AchievementScreen.class), 10000));
        return (AchievementScreen) GameState.components[0];
    }

    private static String title(ListWidget list, int row) {
        return ((TextItem) ((ProfileCard) list.items.elementAt(row)).block.children.elementAt(0)).text;
    }

    @Test
    public void a_myAchievementsListUnlockedThenLockedWithTheirImages() throws Exception {
        AchievementScreen screen = open();
        assertEquals(6, screen.rankList.items.size());
        assertEquals("初次登场", title(screen.rankList, 0));
        assertEquals("小试牛刀", title(screen.rankList, 1));
        for (int i = 0; i < 6; i++) {
            assertSame(i < 2 ? GameState.checkOn : GameState.checkOff, ((ProfileCard) screen.rankList.items.elementAt(i)).avatar);
        }
        Emulator.press(RIGHT_SOFT);
        assertTrue(Emulator.waitFor(() -> showing(FriendsScreen.class), 10000));
    }

    @Test
    public void b_rankingPagesAndARowOpensThatPlayersProfile() throws Exception {
        final AchievementScreen screen = open();
        Emulator.press(RIGHT); // "成就排行"
        assertTrue(Emulator.waitFor(() -> screen.achieveList != null && !busy(), 10000));
        final ListWidget first = screen.achieveList;
        assertEquals(11, first.items.size()); // thirteen players: ten rows and the pager row
        assertTrue(first.y + first.height <= screen.contentY + screen.contentHeight); // above the soft keys
        for (int i = 0; i < 11; i++) {
            Emulator.press(DOWN);
        }
        Emulator.press(FIRE); // "下一页"
        assertTrue(Emulator.waitFor(() -> screen.achieveList != first && !busy(), 10000));
        assertEquals(2, GameState.currentPage);
        assertEquals(4, screen.achieveList.items.size());

        Emulator.press(FIRE); // the first row of page 2
        assertTrue(Emulator.waitFor(() -> showing(TaProfileScreen.class), 10000));
        assertEquals(((UserProfile) AchievementScreen.achievements.elementAt(0)).userId, TaProfileScreen.appState.userId);
        Emulator.press(RIGHT_SOFT);
        assertTrue(Emulator.waitFor(() -> showing(AchievementScreen.class), 10000));
        Emulator.press(RIGHT_SOFT);
        assertTrue(Emulator.waitFor(() -> showing(FriendsScreen.class), 10000));
    }
}
