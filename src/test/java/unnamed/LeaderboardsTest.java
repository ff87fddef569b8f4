/*
 * Drives the leaderboard screens by key presses and checks what each one lists, pages and offers.
 * The @BeforeClass step signs in once, posts the player's own score, then adds friend 10002 and
 * ten new players, each with a score and a friend link, so that one board spans two pages. Each
 * test opens its screens from the home page and backs out to it again, because openBoards presses
 * "菜单" and expects that page on top. The fixed name order keeps these shared server records and
 * screens in one sequence.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static unnamed.Emulator.*;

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

    /**
     * The signed-in user's id, read after startGameCenter, used to tell the own row from other
     * rows.
     */
    private static String me;

    @BeforeClass
    public static void start() throws Exception {
        startGameCenter();
        me = GameState.userProfile.userId;
        // The ten seeded scores run from 600 (i = 1) to 1500 (i = 10), all below 9800.
        score(me, GameState.userProfile.sessionKey, 9800);
        stub("friend", "10002");
        for (int i = 1; i <= 10; i++) {
            // player[0] is the new player's id and player[1] its session key, the same pair score
            // takes for the signed-in user.
            String[] player = newPlayer();
            score(player[0], player[1], 500 + i * 100);
            stub("friend", player[0]);
        }
    }

    /** "菜单" -> "排行榜" (the first entry), which shows the screen given. */
    private static BaseScreen openBoards(Class<?> shown) throws Exception {
        // LEFT_SOFT opens the module menu and FIRE takes its current entry, so this only works
        // with the home page showing.
        press(LEFT_SOFT);
        press(FIRE);
        assertTrue(waitFor(() -> showing(shown), 10000));
        // The cast holds because waitFor has just seen a screen of the given class at
        // components[0].
        return (BaseScreen) GameState.components[0];
    }

    /** "总排行榜", the first category. */
    private static RankScreen openOverall() throws Exception {
        openBoards(RankingScreen.class);
        press(FIRE);
        assertTrue(waitFor(() -> showing(RankScreen.class), 10000));
        return (RankScreen) GameState.components[0];
    }

    /**
     * Returns the first ListWidget among the screen's components, or null when it holds none.
     */
    private static ListWidget list(BaseScreen screen) {
        for (int i = 0; i < screen.components.size(); i++) {
            if (screen.components.elementAt(i) instanceof ListWidget) {
                return (ListWidget) screen.components.elementAt(i);
            }
        }
        return null;
    }

    /**
     * Counts the lists attached to the screen; test d uses it to prove that switching tabs leaves
     * only one list on the screen.
     */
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
            texts.addElement(firstLine(list.items.elementAt(i)));
        }
        return texts;
    }

    @Test
    public void a_categoriesOpenTheirChildrenAndALeafItsBoardWithPages() throws Exception {
        final BaseScreen boards = openBoards(RankingScreen.class);
        assertEquals("[总排行榜, 关卡排行, 生存模式]", rows(list(boards)).toString());
        final ListWidget top = list(boards);
        press(DOWN);
        press(FIRE); // "关卡排行"
        // A category opens its children in place: the same screen, with a new list replacing the
        // old one.
        assertTrue(waitFor(() -> list(boards) != top, 5000));
        assertEquals("[第一关, 第二关, 第三关]", rows(list(boards)).toString());

        press(DOWN);
        press(FIRE); // "第二关": the twelve seeded players
        assertTrue(waitFor(() -> showing(SinglePageRankScreen.class), 10000));
        assertEquals("2", SinglePageRankScreen.rankId);
        assertEquals("1", SinglePageRankScreen.rankNote);
        final SinglePageRankScreen board = (SinglePageRankScreen) GameState.components[0];
        assertEquals("第二关", board.title);
        // Twelve players are seeded (the user, 10002 and ten new ones), so page 1 shows ranks 1 to
        // 10.
        assertEquals(11, board.listView.items.size()); // ten rows and the pager row
        nextPage(10, () -> board.listView);
        assertEquals(2, GameState.currentPage);
        // Page 2 holds ranks 11 and 12 plus the pager row, which gives the three items below.
        assertTrue(((String) rows(board.listView).elementAt(0)).startsWith("11. "));
        assertEquals(3, board.listView.items.size());

        back(RankingScreen.class);
        assertEquals("[总排行榜, 关卡排行, 生存模式]", rows(list((BaseScreen) GameState.components[0])).toString());
        back(HomeScreen.class);
    }

    @Test
    public void c_overallMarksTheOwnRowAndAFriendRowOffersAChallenge() throws Exception {
        RankScreen screen = openOverall();
        assertEquals("0", RankScreen.rankType);
        assertEquals("总排行榜", screen.title);
        assertTrue(GameState.isGameLeaderboard);
        boolean seen = false;
        for (int i = 0; i < RankScreen.overallRanks.size(); i++) {
            boolean own = ((UserProfile) RankScreen.overallRanks.elementAt(i)).userId.equals(me);
            seen |= own;
            // The user's own row has no action item, while every other row has one, its challenge
            // entry.
            assertEquals(own ? 0 : 1, ((TextAreaListItem) screen.overallView.items.elementAt(i)).content.items.size());
        }
        assertTrue(seen);
        // The list's bottom edge must stay inside the content area, clear of the soft key bar.
        assertTrue(screen.overallView.y + screen.overallView.height <= screen.contentY + screen.contentHeight); // above the soft keys

        press(RIGHT); // "好友排名"
        assertTrue(waitFor(() -> screen.friendView != null && !busy(), 10000));
        // The friends tab ranks by score, so the user's 9800 comes first and friend 10002 follows.
        assertEquals(me, ((UserProfile) screen.friendRanks.elementAt(0)).userId);
        assertEquals("10002", ((UserProfile) screen.friendRanks.elementAt(1)).userId);
        assertEquals(0, ((TextAreaListItem) screen.friendView.items.elementAt(0)).content.items.size());

        // Two DOWN presses move from the tab bar past the user's row onto friend 10002's row.
        press(DOWN);
        press(DOWN);
        press(FIRE); // 小红's "发起挑战"
        assertTrue(waitFor(() -> showing(ChallengeStartScreen.class), 10000));
        assertEquals("10002", ChallengeStartScreen.rivalId);
        // The challenge takes the overall board's level id, the same "0" as rankType.
        assertEquals("0", ChallengeStartScreen.currentLevelId);
        back(RankScreen.class);
        back(RankingScreen.class);
        back(HomeScreen.class);
    }

    @Test
    public void d_bothTabsPageWithOneListShownAndFocused() throws Exception {
        final RankScreen screen = openOverall();
        nextPage(11, () -> screen.overallView); // "下一页" of the overall tab
        assertEquals(2, RankScreen.overallPage);
        assertTrue(screen.overallView.selectable);

        press(UP); // back to the tabs
        press(RIGHT); // friends, loaded
        assertTrue(waitFor(() -> screen.friendView != null && !busy(), 10000));
        // FIRE on an already loaded tab reuses its list instead of adding another one.
        press(FIRE); // FIRE on the tab: friends again, from the loaded list
        assertEquals(1, lists(screen));
        nextPage(11, () -> screen.friendView); // "下一页" of the friends tab
        assertEquals(2, GameState.currentPage);
        assertEquals(1, lists(screen));
        // After paging, focus stays in the friend list, so the tab bar is not selectable and DOWN
        // moves the list's selection.
        assertFalse(screen.tabMenu.selectable);
        press(DOWN);
        assertEquals(1, screen.friendView.selectedIndex);
        // Two UP presses bring focus back up to the tabs before backing out.
        press(UP);
        press(UP);
        back(RankingScreen.class);
        back(HomeScreen.class);
    }

    @Test
    public void e_aGameWithoutCategoriesOpensItsBoardDirectly() throws Exception {
        // With app id 600002 the server returns no categories, so the menu opens RankScreen
        // directly. The finally block puts id 0 back for the tests that run later.
        GameState.setAppInfo(600002, "", "");
        try {
            openBoards(RankScreen.class);
            assertFalse(GameState.isGameLeaderboard);
            // A single first page of ten rows, with no category tree in front of it.
            assertEquals(10, RankScreen.overallRanks.size());
            assertEquals(1, RankScreen.overallPage);
            back(HomeScreen.class);
        } finally {
            GameState.setAppInfo(0, "", "");
        }
    }
}
