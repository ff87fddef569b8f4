/*
 * Drives the friends screens of a signed-in game center with simulated key presses, then checks
 * each screen's fields against what GameState reads back from the server. openFriends and search
 * reach the screens through the menu and the add-friend form, settle waits for a screen and its
 * loader, and uids reduces player lists to ids for comparison. Every test shares one server and
 * one session and runs in name order, so a test's counts depend on what earlier tests added,
 * accepted or deleted.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static unnamed.Emulator.*;

import java.util.Vector;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/**
 * The friends home (code 5), adding and searching players (codes 52, 53) and a player's profile
 * (code 111), each reached through "菜单" on a signed-in MainMidlet against the stand-in. The tests
 * share one stand-in: they run by name, so the request pager (more requests) comes after the
 * test that counts them.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class FriendsTest {

    /**
     * Runs once for the class: the two stub calls leave the player with two friends and two
     * requests, the counts the later tests assert.
     */
    @BeforeClass
    public static void start() throws Exception {
        startGameCenter();
        // a new user has friend 10001 and a request from 10002: one more of each
        stub("friend", "10003");
        stub("request", "10004");
    }

    /** "菜单" -> "好友" from whatever screen is shown; returns the new friends home. */
    private static FriendsHomeScreen openFriends() throws Exception {
        // Kept so the wait needs a new FriendsHomeScreen instance; otherwise a test already on the
        // friends home would pass before the menu had done anything.
        final Object before = GameState.components[0];
        press(LEFT_SOFT);
        // Three DOWNs move from the menu's opening entry to "好友"; this count must follow the
        // menu's order.
        for (int i = 0; i < 3; i++) {
            press(DOWN);
        }
        press(FIRE);
        settle(() -> GameState.components[0] instanceof FriendsHomeScreen && GameState.components[0] != before);
        return (FriendsHomeScreen) GameState.components[0];
    }

    /** Waits for the condition, then a little longer for the loader to finish. */
    private static void settle(java.util.function.BooleanSupplier condition) {
        assertTrue(waitFor(condition, 10000));
        // The screen exists before its loader ends; the extra half second keeps the next key from
        // reaching a canvas that still ignores keys.
        sleep(500);
    }

    /** From the friends home: "添加好友", the phone and nickname typed, "搜索". */
    private static FriendSearchScreen search(String phone, String name) throws Exception {
        openFriends();
        press(UP); // the tab bar has the focus; above it is "添加好友"
        press(FIRE);
        assertTrue(waitFor(() -> GameState.components[0] instanceof AddFriendForm, 5000));
        AddFriendForm form = (AddFriendForm) GameState.components[0];
        // type presses FIRE on the focused field, so the phone field must have the focus first;
        // DOWN then reaches the nickname, and a second DOWN reaches "搜索".
        type(phone);
        press(DOWN);
        type(name);
        // A lost keystroke fails here instead of showing up later as a wrong search result.
        assertEquals(phone, form.phoneInput.text);
        assertEquals(name, form.nameInput.text);
        press(DOWN);
        press(FIRE);
        settle(() -> GameState.components[0] instanceof FriendSearchScreen);
        return (FriendSearchScreen) GameState.components[0];
    }

    /**
     * Keeps the order, so a screen list and a server list compare equal only when they hold the
     * same ids in the same sequence.
     */
    private static Vector<String> uids(Vector players) {
        Vector<String> ids = new Vector<String>();
        for (int i = 0; i < players.size(); i++) {
            ids.add(((UserProfile) players.elementAt(i)).userId);
        }
        return ids;
    }

    @Test
    public void requestsAreAcceptedAndIgnoredAndAFriendIsDeletedAfterTheConfirm() throws Exception {
        final FriendsHomeScreen home = openFriends();
        assertEquals(2, home.friends.size());
        press(RIGHT); // "好友请求"
        settle(() -> home.components.contains(home.requestList));
        // The server's first page of ten must match the screen by ids and order.
        assertEquals(uids(GameState.getFriendApplyList(1, 10)), uids(home.requests));
        assertEquals(2, home.requests.size());

        press(DOWN);
        press(DOWN);
        press(FIRE); // "接受" on the second request, then "确定"
        settle(() -> GameState.components[1] instanceof AcceptRequestCommand);
        press(FIRE);
        assertEquals("已添加 老王 为好友", closeToast());
        // The list shrinks on the same screen, so no reopening is needed.
        assertTrue(waitFor(() -> home.requests.size() == 1, 10000));

        press(RIGHT);
        press(FIRE); // "忽略"
        assertEquals("已忽略该好友请求", closeToast());
        assertTrue(waitFor(() -> home.requests.size() == 0, 10000));
        // The server also has no pending requests left, so the pager test later starts from only
        // the requests it adds itself.
        assertEquals(0, GameState.getFriendApplyList(1, 10).size());

        press(UP);
        press(LEFT); // "我的好友", loaded again with the accepted one
        // 10001 and 10003 from the setup, plus 10004, which was accepted above.
        assertTrue(waitFor(() -> home.friends != null && home.friends.size() == 3, 10000));
        press(DOWN);
        press(DOWN);
        press(RIGHT);
        press(FIRE); // "删除" on 大刘, then "确定"
        settle(() -> GameState.components[1] instanceof DeleteFriendCommand);
        press(FIRE);
        assertEquals("已删除好友 大刘", closeToast());
        assertEquals(2, home.friendList.items.size());
        assertEquals(uids(GameState.getFriendList(1, 10)), uids(home.friends));
        // With 大刘 gone, the remaining order shows that 大刘 was 10003.
        assertEquals("[10001, 10004]", uids(home.friends).toString());
    }

    @Test
    public void theRightSoftKeyOnTheDeleteConfirmKeepsTheFriend() throws Exception {
        final FriendsHomeScreen home = openFriends();
        // Taken from the screen: cancelling must leave both the screen list and the server at this
        // count.
        final int count = home.friends.size();
        press(DOWN);
        press(RIGHT);
        press(FIRE);
        settle(() -> GameState.components[1] instanceof DeleteFriendCommand);
        // The right soft key closes the confirm layer in components[1] and does not delete.
        press(RIGHT_SOFT);
        assertTrue(waitFor(() -> GameState.components[1] == null, 5000));
        assertEquals(count, home.friendList.items.size());
        assertEquals(count, GameState.getFriendList(1, 10).size());
    }

    @Test
    public void theRequestPagerLoadsTheNextPage() throws Exception {
        // Eleven new players each send a request, which pushes the list past one page of ten.
        for (int i = 0; i < 11; i++) {
            stub("request", newPlayer()[0]);
        }
        final FriendsHomeScreen home = openFriends();
        press(RIGHT);
        settle(() -> home.components.contains(home.requestList));
        final int total = GameState.getFriendApplyList(1, 100).size();
        // Ten requests plus the pager row.
        assertEquals(11, home.requestList.items.size());
        // The first DOWN from the tab bar reaches row 0, so the eleventh reaches row 10, the
        // pager.
        nextPage(11, () -> home.requestList); // "下一页"
        // For example, with a total of 11 the second page holds 1 request plus the pager, and the
        // pager reads "2/2".
        assertEquals(total - 10, home.requests.size());
        assertEquals(total - 10 + 1, home.requestList.items.size());
        TextAreaListItem pager = (TextAreaListItem) home.requestList.items.lastElement();
        assertEquals("2/2", ((TextItem) pager.content.children.lastElement()).text);
    }

    @Test
    public void aSearchByNicknameFindsTwoPlayersAndAddsOneAndAnotherFindsNone() throws Exception {
        FriendSearchScreen found = search("", "小");
        assertEquals(2, found.list.items.size());
        assertEquals("小红", firstLine(found.list.items.elementAt(0)));
        assertEquals("小李", firstLine(found.list.items.elementAt(1)));
        press(FIRE); // "添加好友" on 小红
        assertEquals("好友请求已发送", closeToast());
        // The focus is still on 小红 after the toast, so this is a second request to the same
        // player.
        press(FIRE); // the stand-in refuses a second request
        assertEquals("已经发送过好友请求，请等待对方确认", closeToast());

        FriendSearchScreen none = search("", "无此人");
        assertEquals(1, none.list.items.size());
        // With no match the list holds a single TextItem and no player rows.
        assertEquals(2, ((TextItem) none.list.items.elementAt(0)).state);
    }

    @Test
    public void upOnTheFirstResultReachesThePagerAndItsNextPage() throws Exception {
        final FriendSearchScreen found = search("138", ""); // the twelve seeded players
        // Twelve players: ten on the first page plus the pager row.
        assertEquals(11, found.list.items.size());
        // UP on row 0 wraps to the last row, the pager.
        press(UP);
        assertEquals(10, found.list.selectedIndex);
        press(FIRE); // "下一页"
        // Page two holds 12 - 10 = 2 players plus the pager.
        assertTrue(waitFor(() -> found.list.items.size() == 3, 10000));
        assertEquals("玩家10011", firstLine(found.list.items.elementAt(0)));
    }

    @Test
    public void theProfileAddsTheFriendShowsNewsAndGamesAndDownloadsAndGoesBack() throws Exception {
        final FriendSearchScreen found = search("", "小");
        press(DOWN);
        press(RIGHT);
        press(FIRE); // "查看" on 小李
        settle(() -> GameState.components[0] instanceof TaProfileScreen);
        final TaProfileScreen profile = (TaProfileScreen) GameState.components[0];
        // The viewed player is kept in a static field of TaProfileScreen.
        assertEquals("10005", TaProfileScreen.player.userId);
        assertEquals("小李 加入了游戏", firstLine(profile.friendPanel.items.elementAt(0)));

        press(UP);
        press(FIRE); // "加好友"
        assertEquals("好友请求已发送", closeToast());

        press(DOWN);
        press(RIGHT); // "TA的游戏"
        settle(() -> profile.taPanel != null && profile.components.contains(profile.taPanel));
        ProfileCard first = (ProfileCard) profile.taPanel.items.elementAt(0);
        assertNotNull(first.avatar);
        assertEquals(35, first.avatar.getWidth());
        int[] pixel = new int[1];
        first.avatar.getRGB(pixel, 0, 1, 17, 17, 1, 1);
        // The centre pixel's colour, with alpha masked off, tells the fetched image apart from the
        // default sprite.
        assertEquals(0xA0A0A0, pixel[0] & 0xFFFFFF); // the stand-in's game image, not the stand-by sprite
        assertEquals(GameState.getUserGameList("10005", 1, 10).size(), profile.taPanel.items.size());

        press(DOWN);
        press(FIRE); // "下载" on the first game
        // The download goes through platformRequest, which the listener in Emulator.startMidlet
        // records in requested.
        assertTrue(waitFor(() -> !requested.isEmpty(), 5000));
        assertTrue(requested.lastElement(), requested.lastElement().endsWith("/600001.html"));

        press(RIGHT_SOFT);
        // Back rebuilds the search screen, so the test waits for a new instance.
        assertTrue(waitFor(() -> GameState.components[0] instanceof FriendSearchScreen
                && GameState.components[0] != found, 10000));
    }

    @Test
    public void aFriendsProfileGoesBackToTheFriendsHome() throws Exception {
        final FriendsHomeScreen home = openFriends();
        press(DOWN);
        press(FIRE); // "查看" on 阿强
        settle(() -> GameState.components[0] instanceof TaProfileScreen);
        // The first friend row, reached by one DOWN, is 10001.
        assertEquals("10001", TaProfileScreen.player.userId);
        press(RIGHT_SOFT);
        assertTrue(waitFor(() -> GameState.components[0] instanceof FriendsHomeScreen
                && GameState.components[0] != home, 10000));
    }
}
