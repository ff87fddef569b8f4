package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Vector;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/**
 * Leaderboards (code 1) from the home page's "菜单": the category tree, one board's pages (11),
 * the overall/friends screen (12) with its paging and "发起挑战" (32), and the stand-in's
 * leaderboardResponse for a game without categories. The player scores 9800 on board 1 and has
 * eleven friends with scores besides 阿强 (小红 and ten new players).
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class LeaderboardsTest {

    private static final int UP = -1, DOWN = -2, RIGHT = -4, FIRE = -5, LEFT_SOFT = -6, RIGHT_SOFT = -7;

    private static String me;

    @BeforeClass
    public static void start() throws Exception {
        Emulator.startGameCenter();
        me = GameState.userProfile.userId;
        get("/cmgcenter/op/games/0/leaderboards/?leaderboard_id=1&score=9800", me, GameState.userProfile.sessionKey);
        get("/stub/friend?uid=" + me + "&friendId=10002", null, null);
        for (int i = 1; i <= 10; i++) {
            String reg = get("/cmgcenter/op/games/0/auto_reg", null, null);
            String uid = tag(reg, "uid");
            get("/cmgcenter/op/games/0/leaderboards/?leaderboard_id=1&score=" + (500 + i * 100), uid, tag(reg, "ub"));
            get("/stub/friend?uid=" + me + "&friendId=" + uid, null, null);
        }
    }

    private static String get(String pathAndQuery, String uid, String ub) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL("http://" + System.getProperty("gamecenter.server") + pathAndQuery).openConnection();
        if (uid != null) {
            c.setRequestProperty("UID", uid);
            c.setRequestProperty("UB", ub);
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try (InputStream in = c.getInputStream()) {
            for (int b; (b = in.read()) >= 0; ) {
                out.write(b);
            }
        }
        return new String(out.toByteArray(), StandardCharsets.UTF_8);
    }

    private static String tag(String xml, String name) {
        int i = xml.indexOf("<" + name + ">") + name.length() + 2;
        return xml.substring(i, xml.indexOf("</" + name + ">", i));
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

    /** "菜单" -> "排行榜" (the first entry). */
    private static void openBoards() throws Exception {
        Emulator.press(LEFT_SOFT);
        Emulator.press(FIRE);
    }

    private static ListWidget list(BaseScreen screen) {
        for (int i = 0; i < screen.components.size(); i++) {
            if (screen.components.elementAt(i) instanceof ListWidget) {
                return (ListWidget) screen.components.elementAt(i);
            }
        }
        return null;
    }

    private static int lists(BaseScreen screen) {
        int n = 0;
        for (int i = 0; i < screen.components.size(); i++) {
            if (screen.components.elementAt(i) instanceof ListWidget) {
                n++;
            }
        }
        return n;
    }

    /** The first line of each row. */
    private static Vector rows(ListWidget list) {
        Vector texts = new Vector();
        for (int i = 0; i < list.items.size(); i++) {
            texts.addElement(((TextItem) ((TextAreaListItem) list.items.elementAt(i)).content.children.elementAt(0)).text);
        }
        return texts;
    }

    private static void back(Class<?> to) throws Exception {
        Emulator.press(RIGHT_SOFT);
        assertTrue(Emulator.waitFor(() -> showing(to), 10000));
    }

    @Test
    public void a_categoriesOpenTheirChildrenAndLeavesTheirBoards() throws Exception {
        openBoards();
        assertTrue(Emulator.waitFor(() -> showing(RankingScreen.class), 10000));
        final BaseScreen boards = (BaseScreen) GameState.components[0];
        assertEquals("[总排行榜, 关卡排行, 生存模式]", rows(list(boards)).toString());
        final ListWidget top = list(boards);
        Emulator.press(DOWN);
        Emulator.press(FIRE);
        assertTrue(Emulator.waitFor(() -> list(boards) != top, 5000));
        assertEquals("[第一关, 第二关, 第三关]", rows(list(boards)).toString());

        Emulator.press(DOWN);
        Emulator.press(FIRE);
        assertTrue(Emulator.waitFor(() -> showing(SinglePageRankScreen.class), 10000));
        assertEquals("2", SinglePageRankScreen.rankId);
        assertEquals("1", SinglePageRankScreen.rankNote);
        assertEquals("第二关", ((BaseScreen) GameState.components[0]).title);

        back(RankingScreen.class);
        Emulator.press(FIRE);
        assertTrue(Emulator.waitFor(() -> showing(RankScreen.class), 10000));
        assertEquals("0", RankScreen.rankType);
        assertEquals("总排行榜", ((BaseScreen) GameState.components[0]).title);
        assertTrue(GameState.isGameLeaderboard);
        back(RankingScreen.class);
        back(FriendsScreen.class);
    }

    @Test
    public void b_oneBoardPagesForwardAndGoesBackToTheCategories() throws Exception {
        openBoards();
        assertTrue(Emulator.waitFor(() -> showing(RankingScreen.class), 10000));
        Emulator.press(DOWN);
        Emulator.press(FIRE); // "关卡排行"
        Emulator.sleep(500);
        Emulator.press(DOWN);
        Emulator.press(FIRE); // "第二关": the twelve seeded players
        assertTrue(Emulator.waitFor(() -> showing(SinglePageRankScreen.class), 10000));
        final SinglePageRankScreen board = (SinglePageRankScreen) GameState.components[0];
        final ListWidget first = board.listView;
        assertEquals(11, first.items.size()); // ten rows and the pager row
        for (int i = 0; i < 10; i++) {
            Emulator.press(DOWN);
        }
        Emulator.press(FIRE); // "下一页"
        assertTrue(Emulator.waitFor(() -> board.listView != first && !busy(), 10000));
        assertEquals(2, GameState.currentPage);
        assertTrue(((String) rows(board.listView).elementAt(0)).startsWith("11. "));
        assertEquals(3, board.listView.items.size());
        back(RankingScreen.class);
        back(FriendsScreen.class);
    }

    @Test
    public void c_overallMarksTheOwnRowAndAFriendRowOffersAChallenge() throws Exception {
        openBoards();
        assertTrue(Emulator.waitFor(() -> showing(RankingScreen.class), 10000));
        Emulator.press(FIRE); // "总排行榜"
        assertTrue(Emulator.waitFor(() -> showing(RankScreen.class), 10000));
        RankScreen screen = (RankScreen) GameState.components[0];
        boolean seen = false;
        for (int i = 0; i < RankScreen.overallRanks.size(); i++) {
            boolean own = ((UserProfile) RankScreen.overallRanks.elementAt(i)).userId.equals(me);
            seen |= own;
            assertEquals(own ? 0 : 1, ((TextAreaListItem) screen.overallView.items.elementAt(i)).content.items.size());
        }
        assertTrue(seen);
        assertTrue(screen.overallView.y + screen.overallView.height <= screen.contentY + screen.contentHeight); // above the soft keys

        Emulator.press(RIGHT); // "好友排名"
        assertTrue(Emulator.waitFor(() -> screen.friendView != null && !busy(), 10000));
        assertEquals(me, ((UserProfile) screen.friendRanks.elementAt(0)).userId);
        assertEquals("10002", ((UserProfile) screen.friendRanks.elementAt(1)).userId);
        assertEquals(0, ((TextAreaListItem) screen.friendView.items.elementAt(0)).content.items.size());

        Emulator.press(DOWN);
        Emulator.press(DOWN);
        Emulator.press(FIRE); // 小红's "发起挑战"
        assertTrue(Emulator.waitFor(() -> showing(ChallengeStartScreen.class), 10000));
        assertEquals("10002", ChallengeStartScreen.pendingTitle);
        assertEquals("0", ChallengeStartScreen.currentLevelId);
        back(RankScreen.class);
        back(RankingScreen.class);
        back(FriendsScreen.class);
    }

    @Test
    public void d_bothTabsPageWithOneListShownAndFocused() throws Exception {
        openBoards();
        assertTrue(Emulator.waitFor(() -> showing(RankingScreen.class), 10000));
        Emulator.press(FIRE);
        assertTrue(Emulator.waitFor(() -> showing(RankScreen.class), 10000));
        final RankScreen screen = (RankScreen) GameState.components[0];
        final ListWidget overall = screen.overallView;
        for (int i = 0; i < 11; i++) {
            Emulator.press(DOWN);
        }
        Emulator.press(FIRE); // "下一页" of the overall tab
        assertTrue(Emulator.waitFor(() -> screen.overallView != overall && !busy(), 10000));
        assertEquals(2, RankScreen.overallPage);
        assertTrue(screen.overallView.selectable);

        Emulator.press(UP); // back to the tabs
        Emulator.press(RIGHT); // friends, loaded
        assertTrue(Emulator.waitFor(() -> screen.friendView != null && !busy(), 10000));
        Emulator.press(FIRE); // FIRE on the tab: friends again, from the loaded list
        assertEquals(1, lists(screen));
        final ListWidget friends = screen.friendView;
        for (int i = 0; i < 11; i++) {
            Emulator.press(DOWN);
        }
        Emulator.press(FIRE); // "下一页" of the friends tab
        assertTrue(Emulator.waitFor(() -> screen.friendView != friends && !busy(), 10000));
        assertEquals(2, GameState.currentPage);
        assertEquals(1, lists(screen));
        assertFalse(screen.tabMenu.selectable);
        Emulator.press(DOWN);
        assertEquals(1, screen.friendView.selectedIndex);
        Emulator.press(UP);
        Emulator.press(UP);
        back(RankingScreen.class);
        back(FriendsScreen.class);
    }

    @Test
    public void e_aGameWithoutCategoriesOpensItsBoardDirectly() throws Exception {
        GameState.setAppInfo(600002, "", "");
        try {
            openBoards();
            assertTrue(Emulator.waitFor(() -> showing(RankScreen.class), 10000));
            assertFalse(GameState.isGameLeaderboard);
            assertEquals(10, RankScreen.overallRanks.size());
            assertEquals(1, RankScreen.overallPage);
            back(FriendsScreen.class);
        } finally {
            GameState.setAppInfo(0, "", "");
        }
    }
}
