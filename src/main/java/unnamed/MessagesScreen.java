package unnamed;

import java.util.Vector;

import game.core.GameCanvas;

/**
 * The message page (code 6): a tab of the player's messages and a tab of system messages. The
 * fetched pages stay in the statics userMessages / systemMessages until a reload drops them, so
 * coming back from a message (code 16) shows them again without a request. A row opens the
 * message; FIRE on the tab already shown asks whether to reload it (ReloadCommand).
 */
public final class MessagesScreen extends BaseScreen {
    public static Vector systemMessages;
    public static Vector userMessages;

    /**
     * Static, like the pages, so the chosen tab survives leaving and reopening the page.
     */
    private static int tab;
    private static int userPage = 1;
    private static int userPageCount = 1;
    private static int systemPage = 1;
    private static int systemPageCount = 1;
    private static int pageSize = 10;

    private Component tabBar;
    private int listTop;
    public ListWidget listView;
    public ListWidget secondaryView;

    public MessagesScreen() {
        screenType = 3;
        title = "消息";
        tabBar = createTabBar("玩家消息", "系统消息", contentX, contentY, contentWidth, 25, 6);
        // The last tab is restored before loading so that the right cache is filled.
        tabBar.selectedIndex = tab;
        listTop = contentY + 25;
        loadMessages(this);
        buildListView(this);
        addComponent(listView);
        tabBar.active = true;
    }

    static boolean showsSystemMessages(MessagesScreen screen) {
        return screen.tabBar.selectedIndex == 1;
    }

    /** Fetches the page of the tab shown unless it is cached. */
    static void loadMessages(MessagesScreen screen) {
        if (showsSystemMessages(screen)) {
            if (systemMessages == null) {
                systemMessages = GameState.getSysMessageList(systemPage, pageSize, true);
                // The server's page count and current page replace the requested ones.
                systemPageCount = GameState.pageCount;
                systemPage = GameState.currentPage;
            }
        } else if (userMessages == null) {
            userMessages = GameState.getMessageList(userPage, pageSize);
            userPageCount = GameState.pageCount;
            userPage = GameState.currentPage;
        }
    }

    /** Builds the list of the tab shown into listView; the former list is kept in secondaryView. */
    static void buildListView(MessagesScreen screen) {
        boolean system = showsSystemMessages(screen);
        Vector messages = system ? systemMessages : userMessages;
        ListWidget list = new ListWidget();
        list.setWidth(screen.contentWidth);
        list.setBounds(screen.contentX, screen.listTop, screen.contentWidth, screen.contentHeight - 25);
        // a page turned from the list keeps the focus on the new list
        list.active = screen.listView != null && screen.listView.active;
        for (int i = 0; i < messages.size(); i++) {
            MessageInfo message = (MessageInfo) messages.elementAt(i);
            TextAreaListItem item = new TextAreaListItem();
            item.width = list.width;
            FormItem s = new FormItem();
            s.font = Fonts.defaultFont;
            s.wrap = false;
            item.layoutText(s);
            s.addLabel(system ? "系统" : message.sender, message.status == 0 ? 0xFF8F00 : 0x59A9DE);
            s.addRightLabel(Gfx.formatTime(message.time), 0x808080);
            // Only the first line of the content, wrapped to the list width less 20 px, is shown.
            s.addLabel(Gfx.wrapText(message.content, s.font, list.width - 20)[0], 0);
            item.layoutText(s);
            list.addItem(item);
            // Laid out again once addItem has given the row its place in the list.
            item.layoutText(s);
        }
        // An empty page gets a placeholder row and no pager.
        if (messages.size() == 0) {
            list.addItem(Gfx.emptyItem(list.width, (byte) (screen.screenWidth / 40)));
        } else if (system) {
            Gfx.addPagerRow(list, screen.screenWidth, systemPageCount, systemPage);
        } else {
            Gfx.addPagerRow(list, screen.screenWidth, userPageCount, userPage);
        }
        screen.secondaryView = screen.listView;
        screen.listView = list;
    }

    /** Drops the cache of the tab shown and loads it again. */
    static void confirm(MessagesScreen screen) {
        GameState.showLoading();
        new SysMsgReloadThread(screen).start();
    }

    /** Takes a deleted message out of both caches. */
    static void removeMessage(MessageInfo message) {
        if (userMessages != null) {
            userMessages.removeElement(message);
        }
        if (systemMessages != null) {
            systemMessages.removeElement(message);
        }
    }

    public final void update() {
        super.update();
        if (tabBar.active) {
            tabBar.update();
            // Down from the tab bar moves focus to the first row.
            if (GameCanvas.changedAction == 6) {
                tabBar.active = false;
                listView.active = true;
                listView.select(0);
            }
        } else if (listView.active) {
            // Up on the first row, or with nothing selected, clears the selection and gives focus
            // back to the tab bar.
            if (GameCanvas.changedAction == 1 && listView.selectedIndex <= 0) {
                listView.active = false;
                listView.select(-1);
                tabBar.active = true;
            } else {
                listView.update();
            }
        }
    }

    public final void onCommand(Object o, int arg) {
        if (o == tabBar) {
            // FIRE on the tab already shown asks about a reload instead of switching.
            if (tabBar.selectedIndex == tab) {
                ReloadCommand c = new ReloadCommand(this);
                c.setMessage("重新读取消息?");
                // The question goes into GameState.components[1]; the list stays as it is until
                // then.
                GameState.components[1] = c;
                return;
            }
            tab = tabBar.selectedIndex;
            loadMessages(this);
            // The old list is taken out first, because buildListView replaces listView.
            components.removeElement(listView);
            buildListView(this);
            addComponent(listView);
            return;
        }
        TextItem row;
        if (o != listView || (row = listView.currentItem()) == null) {
            return;
        }
        boolean system = showsSystemMessages(this);
        // State 0 rows open the message at the same index, since message rows are added first and
        // in cache order. State 1 holds the page links.
        if (row.state == 0) {
            MessageDetailScreen.message = (MessageInfo) (system ? systemMessages : userMessages).elementAt(listView.selectedIndex);
            MessageDetailScreen.mode = system ? 1 : 0;
            GameState.instance.pendingValue = 16;
        } else if (row.state == 1) {
            TextItem link = ((TextAreaListItem) row).content.currentItem();
            if (link == null) {
                return;
            }
            // Any link other than "上一页" counts as the next page.
            int step = link.text.equals("上一页") ? -1 : 1;
            if (system) {
                // The page moves before confirm drops the cache and loads it.
                systemPage += step;
            } else {
                userPage += step;
            }
            confirm(this);
        }
    }

    public final void onBack() {
        GameState.instance.pendingValue = 0;
    }
}
