package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static unnamed.Emulator.*;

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

    @BeforeClass
    public static void start() throws Exception {
        startGameCenter();
        // Posted before any test, so 小试牛刀 is already unlocked when the list loads.
        score(GameState.userProfile.userId, GameState.userProfile.sessionKey, 1500);
    }

    /** "菜单" -> "成就" (the second entry). */
    private static AchievementScreen open() throws Exception {
        press(LEFT_SOFT);
        // One step down reaches the second entry.
        press(DOWN);
        press(FIRE);
        assertTrue(waitFor(() -> showing(AchievementScreen.class), 10000));
        return (AchievementScreen) GameState.components[0];
    }

    private static String title(ListWidget list, int row) {
        // The title is the first child of the row card's block.
        return ((TextItem) ((ProfileCard) list.items.elementAt(row)).block.children.elementAt(0)).text;
    }

    @Test
    public void a_myAchievementsListUnlockedThenLockedWithTheirImages() throws Exception {
        AchievementScreen screen = open();
        // Six achievements in all, two of them unlocked.
        assertEquals(6, screen.rankList.items.size());
        assertEquals("初次登场", title(screen.rankList, 0));
        assertEquals("小试牛刀", title(screen.rankList, 1));
        for (int i = 0; i < 6; i++) {
            assertSame(i < 2 ? GameState.checkOn : GameState.checkOff, ((ProfileCard) screen.rankList.items.elementAt(i)).avatar);
        }
        // Each test ends on HomeScreen so the next opens from the same menu.
        back(HomeScreen.class);
    }

    @Test
    public void b_rankingPagesAndARowOpensThatPlayersProfile() throws Exception {
        final AchievementScreen screen = open();
        press(RIGHT); // "成就排行"
        assertTrue(waitFor(() -> screen.achieveList != null && !busy(), 10000));
        final ListWidget first = screen.achieveList;
        assertEquals(11, first.items.size()); // thirteen players: ten rows and the pager row
        assertTrue(first.y + first.height <= screen.contentY + screen.contentHeight); // above the soft keys
        nextPage(11, () -> screen.achieveList); // "下一页"
        assertEquals(2, GameState.currentPage);
        // Thirteen players: page 2 holds the last three plus the pager row.
        assertEquals(4, screen.achieveList.items.size());

        press(FIRE); // the first row of page 2
        assertTrue(waitFor(() -> showing(TaProfileScreen.class), 10000));
        // achievements now holds page 2, so its first entry is the row just opened.
        assertEquals(((UserProfile) AchievementScreen.achievements.elementAt(0)).userId, TaProfileScreen.player.userId);
        back(AchievementScreen.class);
        back(HomeScreen.class);
    }
}
