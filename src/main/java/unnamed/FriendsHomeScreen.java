/*
 * Shows the player's friends and friend requests as two paged lists, fetched from GameState and
 * rebuilt into ListWidgets by buildList. The page numbers are static, so they persist from one
 * screen instance to the next, and each fetch overwrites them with the page GameState reports.
 * update moves focus down from the add button to the tab bar and then into the shown list, and
 * back up again. onCommand handles the button, tab switches, pager links and row actions; request
 * reloads and confirmations go to RequestListLoader and dialog classes.
 */
package unnamed;

import java.util.Vector;

import game.core.GameCanvas;

/**
 * The friends home (code 5): a "添加好友" button (code 52), then the tabs "我的好友" (rows with
 * "查看" and "删除") and "好友请求" (rows with "接受" and "忽略"), each list paged. Deleting asks
 * first (DeleteFriendCommand), accepting too (AcceptRequestCommand); the request list reloads through
 * RequestListLoader.
 */
public final class FriendsHomeScreen extends BaseScreen {
    /** The friend or request of the row last chosen. */
    public static UserProfile selected;

    /**
     * After each fetch these are overwritten with GameState.currentPage, so a step past the last
     * page keeps whatever page the fetch reports.
     */
    private static int friendPage = 1;
    private static int requestPage = 1;
    private static int pageSize = 10;
    private int friendPageCount = 1;
    private int requestPageCount = 1;

    public Vector friends;
    public Vector requests;
    public ListWidget friendList;
    public ListWidget requestList;
    private Button addButton;
    private Component tabBar;
    private int listTop;

    public FriendsHomeScreen() {
        screenType = 3;
        title = "好友";
        addButton = new Button("添加好友", Fonts.font);
        addButton.x = contentX + 6;
        // Centres the button in the first 25 px strip; a 17 px button gets (25 - 17) >> 1 = 4 px
        // above it.
        addButton.y = contentY + ((25 - addButton.height) >> 1);
        addComponent(addButton);
        // The tabs take the second 25 px strip, so the lists start 50 px below contentY.
        tabBar = createTabBar("我的好友", "好友请求", contentX, contentY + 25, contentWidth, 25, 6);
        listTop = contentY + 50;
        tabBar.active = true;
        // friends must be fetched before loadFriends, because buildList calls size() on the vector
        // and would throw on null.
        init(this);
        loadFriends();
    }

    /** Fetches the friends page. */
    static void init(FriendsHomeScreen screen) {
        screen.friends = GameState.getFriendList(friendPage, pageSize);
        // Reads the page count and current page that GameState holds after getFriendList returns.
        screen.friendPageCount = GameState.pageCount;
        friendPage = GameState.currentPage;
    }

    /** Fetches the friend requests page. */
    static void loadRequestsStatic(FriendsHomeScreen screen) {
        screen.requests = GameState.getFriendApplyList(requestPage, pageSize);
        screen.requestPageCount = GameState.pageCount;
        requestPage = GameState.currentPage;
    }

    private ListWidget buildList(Vector players, String first, String second, int pageCount, int page) {
        ListWidget list = new ListWidget();
        list.setWidth(contentWidth);
        list.setBounds(contentX, listTop, contentWidth, contentHeight - 50);
        for (int i = 0; i < players.size(); i++) {
            UserProfile player = (UserProfile) players.elementAt(i);
            TextAreaListItem item = new TextAreaListItem();
            item.width = list.width;
            FormItem s = new FormItem();
            s.font = Fonts.defaultFont;
            s.wrap = false;
            s.itemSpacing = 10;
            item.layoutText(s);
            s.addLabel(player.name, 0x59A9DE);
            s.addLink(player.province + player.city, 0);
            s.items.addElement(s.addLabel(first, 0xFF8F00));
            s.items.addElement(s.addLink(second, 0xFF8F00));
            s.select(0);
            item.layoutText(s);
            list.addItem(item);
            item.layoutText(s);
        }
        // An empty page gets one placeholder row with no pager: for a 240 px screen, 240 / 40 = 6.
        // A non-empty page gets a pager row after the player rows.
        if (players.size() == 0) {
            list.addItem(Gfx.emptyItem(list.width, (byte) (screenWidth / 40)));
        } else {
            Gfx.addPagerRow(list, screenWidth, pageCount, page);
        }
        return list;
    }

    /** Puts the friend list, built again from friends, in place of either list. */
    public void loadFriends() {
        components.removeElement(requestList);
        components.removeElement(friendList);
        friendList = buildList(friends, "查看", "删除", friendPageCount, friendPage);
        addComponent(friendList);
        // The list takes focus only when the tab bar does not have it.
        friendList.active = !tabBar.active;
        friendList.show();
    }

    /** Builds the request list from requests. */
    public void loadRequests() {
        // Only builds the list; callers remove the old lists and add this one themselves.
        requestList = buildList(requests, "接受", "忽略", requestPageCount, requestPage);
    }

    /** Accepts the request of the given player, then reloads the requests. */
    public void acceptRequest(FriendsHomeScreen screen, UserProfile player) {
        if (GameState.acceptFriend(player.userId)) {
            // Clearing friends makes the next switch to the friend tab fetch again (see
            // onCommand).
            screen.friends = null;
            GameState.showLoading();
            new RequestListLoader(screen).start();
        }
    }

    private ListWidget shownList() {
        // The request list stays null until it is first loaded, so callers check for null.
        return tabBar.selectedIndex == 0 ? friendList : requestList;
    }

    public final void update() {
        super.update();
        ListWidget list = shownList();
        if (addButton.active) {
            addButton.update();
            // Action 6 passes focus down from the button to the tab bar; action 1 on the tab bar
            // passes it back.
            if (GameCanvas.changedAction == 6) {
                addButton.active = false;
                tabBar.active = true;
            }
        } else if (tabBar.active) {
            tabBar.update();
            if (GameCanvas.changedAction == 1) {
                tabBar.active = false;
                addButton.active = true;
            } else if (GameCanvas.changedAction == 6 && list != null) {
                tabBar.active = false;
                list.active = true;
                list.select(0);
            }
        } else if (list != null && list.active) {
            // Leaves the list only from its first row or with nothing selected; otherwise the list
            // handles the key itself.
            if (GameCanvas.changedAction == 1 && list.selectedIndex <= 0) {
                list.active = false;
                list.select(-1);
                tabBar.active = true;
            } else {
                list.update();
            }
        }
    }

    public final void onCommand(Object o, int arg) {
        if (o == addButton) {
            GameState.instance.pendingValue = 52;
        } else if (o == tabBar) {
            if (tabBar.selectedIndex == 0) {
                if (friends == null) {
                    init(this);
                }
                loadFriends();
            } else if (requests == null) {
                GameState.showLoading();
                new RequestListLoader(this).start();
            } else {
                components.removeElement(friendList);
                components.removeElement(requestList);
                loadRequests();
                addComponent(requestList);
                requestList.show();
            }
        } else if (o == friendList || o == requestList) {
            ListWidget list = (ListWidget) o;
            TextItem row = list.currentItem();
            TextItem link = row instanceof TextAreaListItem ? ((TextAreaListItem) row).content.currentItem() : null;
            if (link == null) {
                return;
            }
            // State 1 marks the pager row: "上一页" steps back one page and any other link steps
            // forward, for example page 3 becomes 2. Friend pages are fetched here on the calling
            // thread; request pages are fetched on a loader thread.
            if (row.state == 1) {
                int step = link.text.equals("上一页") ? -1 : 1;
                if (list == friendList) {
                    friendPage += step;
                    init(this);
                    loadFriends();
                } else {
                    requestPage += step;
                    GameState.showLoading();
                    new RequestListLoader(this).start();
                }
                return;
            }
            // Any other state, such as the placeholder row, does nothing.
            if (row.state != 0) {
                return;
            }
            // The row index is used directly as the vector index. This holds because rows are
            // added in vector order and the pager row comes after them.
            selected = (UserProfile) (list == friendList ? friends : requests).elementAt(list.selectedIndex);
            ConfirmDialog ask;
            if (link.text.equals("查看")) {
                TaProfileScreen.player = selected;
                TaProfileScreen.currentTitle = "好友首页";
                GameState.instance.pendingValue = 111;
                return;
            } else if (link.text.equals("删除")) {
                ask = new DeleteFriendCommand(this);
                ask.setMessage(new StringBuffer("删除好友").append(selected.name).append("?").toString());
            } else if (link.text.equals("接受")) {
                ask = new AcceptRequestCommand(this);
                ask.setMessage(new StringBuffer("接受").append(selected.name).append("的好友请求?").toString());
            } else {
                if (GameState.ignoreFriend(selected.userId)) {
                    GameState.showLoading();
                    new RequestListLoader(this).start();
                }
                return;
            }
            // Shows the dialog; the dialog subclass carries out the action once the player
            // confirms.
            GameState.components[1] = ask;
        }
    }

    public final void onBack() {
        // Going back sets pendingValue to 0.
        GameState.instance.pendingValue = 0;
    }
}
