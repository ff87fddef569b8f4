/*
 * Overall-list state (page, page count, current page, entries) is static, so it outlives any one
 * instance; overallPage is never reset, so a new instance reopens at the last overall page loaded.
 * Friend-list state lives in each instance, and the friend list is fetched only when its tab is
 * first chosen, on a FriendRankLoader thread. The constructor fetches the overall page, then
 * builds the tab bar and the overall view. onCommand handles tab switches, challenge links and
 * pager rows. update moves input focus between the tab bar and the current list through their
 * selectable flags.
 */
package unnamed;

import java.util.Vector;

import game.core.GameCanvas;

/**
 * Ranking screen with two tabs, an overall list and a friends list; only one of the two list views
 * is in components at a time.
 */
public final class RankScreen extends BaseScreen
{

    /**
     * Requested friend page, starting at 1. After each load it is replaced by
     * GameState.currentPage, so onCommand's increments start from the page actually returned.
     */
    private int friendPage;
    private int friendPageSize;
    /**
     * Requested overall page, static so it persists across instances. loadOverallList replaces it
     * with the page GameState reports.
     */
    public static int overallPage = 1;
    private static int overallPageSize = 10;
    /**
     * friendScrollX holds GameState.pageCount and friendScrollY the current page from the last
     * friend load; both only feed Gfx.addPagerRow.
     */
    private int friendScrollX;
    private int friendScrollY;
    /**
     * Static counterparts for the overall list: the page count and current page from the last
     * overall load, passed to Gfx.addPagerRow.
     */
    public static int overallScrollX;
    public static int overallScrollY;
    /**
     * Both views are rebuilt from scratch on every tab switch and page load. friendView stays null
     * until the friend tab is first built, hence the null checks before touching it.
     */
    public ListWidget friendView;
    public ListWidget overallView;
    /**
     * While tabMenu.selectable is true, update sends keys to the tab bar alone. The selectable
     * flags of the tab bar and the two views together decide which one owns input.
     */
    Component tabMenu;
    /**
     * Level id handed to ChallengeStartScreen when a challenge starts from either list;
     * RankingScreen sets it.
     */
    public static String rankType;
    /**
     * Static title copied into the inherited title on construction, so it must be set before the
     * screen is created.
     */
    public static String title;
    /**
     * A null value means the friend list has not been fetched yet. The friend tab uses this to
     * choose between a background fetch and a plain rebuild.
     */
    public Vector friendRanks;
    public static Vector overallRanks;
    /**
     * Top y of the list views: contentY plus tabHeight once the constructor has run. For example,
     * contentY 30 and tabHeight 25 give 55.
     */
    private int listTop;
    private int tabHeight;

    public RankScreen()
    {
        friendPage = 1;
        friendPageSize = 10;
        listTop = 0;
        tabHeight = 25;
        super.title = title;
        screenType = 3;
        // Fetches the overall page before anything is built, because buildOverallView reads
        // overallRanks.
        loadOverallList();
        font = Fonts.defaultFont;
        listTop = contentY;

        // The tab bar sits at the original listTop (contentY), and the lists start tabHeight below
        // it.
        tabMenu = createTabBar("\u603B\u6392\u540D", "\u597D\u53CB\u6392\u540D", contentX, listTop, screenWidth, tabHeight, 0);
        tabMenu.listener = this;
        tabMenu.selectable = true;
        tabMenu.show();
        listTop += tabHeight;
        buildOverallView();
        addComponent(overallView);
        overallView.listener = this;
        // The overall list starts unfocused; the tab bar keeps focus until key code 6 hands it
        // over in update.
        overallView.selectable = false;
    }

    private void buildOverallView()
    {
        overallView = new ListWidget();
        overallView.listener = this;
        overallView.setWidth(contentWidth);
        overallView.scrollable = true;
        overallView.selectable = false;
        // The list height is contentY + contentHeight - tabHeight - 28. For example, contentY 30,
        // contentHeight 260 and tabHeight 25 give 237.
        overallView.setBounds(contentX, listTop, contentWidth, contentY + contentHeight - tabHeight - 25 - 3);
        int count = overallRanks.size();
        for(int i = 0; i < count; i++)
        {
            UserProfile r = (UserProfile)overallRanks.elementAt(i);
            TextAreaListItem item = new TextAreaListItem();
            item.width = overallView.width;
            FormItem s = new FormItem();
            s.paddingX = 5;
            s.itemSpacing = 2;
            s.paddingY = 2;
            s.font = Fonts.defaultFont;
            s.wrap = false;
            item.layoutText(s);
            // The placeholder is written into the shared UserProfile itself, so it persists in
            // overallRanks.
            if (r.name == null || r.name.length() == 0)
            {
                r.name = "游客";
            }
            s.addLabel(new StringBuffer().append(r.rank).append(".").append(r.name).toString(), 0);
            s.addRightLabel(Gfx.formatTime(r.time), 0);
            s.addLabel((new StringBuffer()).append("  \u5206\u6570:").append(r.score).toString(), 0);
            // The player's own row gets no challenge link, so its form has no selectable items;
            // onCommand's items.size() == 0 check relies on this.
            if (!r.userId.equals(GameState.userProfile.userId))
            {
                s.addLink("\u53D1\u8D77\u6311\u6218", 0x59a9de);
                s.items.addElement(s.children.lastElement());
            }
            // layoutText runs before and after addItem. The later call re-centres the form against
            // whatever y the item has at that point.
            item.layoutText(s);
            overallView.addItem(item);
            item.layoutText(s);
        }

        // An empty page gets a single placeholder item and no pager row. Otherwise a pager row is
        // appended, and onCommand handles items whose state is 1 as pager entries.
        if (count == 0)
        {
            overallView.addItem(Gfx.emptyItem(overallView.width, (byte) (screenWidth / 40)));
        }
        else
        {
            Gfx.addPagerRow(overallView, screenWidth, overallScrollX, overallScrollY);
        }
    }

    /**
     * Same row layout as buildOverallView, but built from friendRanks and the friend page numbers.
     */
    private void buildFriendView()
    {
        friendView = new ListWidget();
        friendView.setWidth(contentWidth);
        friendView.scrollable = true;
        friendView.selectable = false;
        friendView.listener = this;
        friendView.setBounds(contentX, listTop, contentWidth, contentY + contentHeight - tabHeight - 25 - 3);
        int count = friendRanks.size();
        for(int i = 0; i < count; i++)
        {
            UserProfile r = (UserProfile)friendRanks.elementAt(i);
            TextAreaListItem item = new TextAreaListItem();
            System.out.println("++++++++++++============" + friendRanks.size());
            // The width comes from overallView, which the constructor always creates before this
            // method can run.
            item.width = overallView.width;
            FormItem s = new FormItem();
            s.paddingX = 5;
            s.itemSpacing = 2;
            s.paddingY = 2;
            s.font = Fonts.defaultFont;
            s.wrap = false;
            item.layoutText(s);
            if (r.name == null || r.name.length() == 0)
            {
                r.name = "游客";
            }
            s.addLabel(new StringBuffer().append(r.rank).append(".").append(r.name).toString(), 0);
            s.addRightLabel(Gfx.formatTime(r.time), 0);
            s.addLabel((new StringBuffer()).append("  \u5206\u6570:").append(r.score).toString(), 0);
            if (!r.userId.equals(GameState.userProfile.userId))
            {
                s.addLink("\u53D1\u8D77\u6311\u6218", 0x59a9de);
                s.items.addElement(s.children.lastElement());
            }
            item.layoutText(s);
            friendView.addItem(item);
            item.layoutText(s);
        } 

        if (count == 0)
        {
            friendView.addItem(Gfx.emptyItem(friendView.width, (byte) (screenWidth / 40)));
        }
        else
        {
            Gfx.addPagerRow(friendView, screenWidth, friendScrollX, friendScrollY);
        }
    }

    /**
     * Fetches overallPage with overallPageSize entries, then stores the page count in
     * overallScrollX. It also adopts GameState.currentPage as both overallScrollY and overallPage.
     */
    private static void loadOverallList()
    {
        overallRanks = GameState.getHighScores(overallPage, overallPageSize);
        overallScrollX = GameState.pageCount;
        overallPage = overallScrollY = GameState.currentPage;
        System.out.println((new StringBuffer()).append("TOP>SIZE+++++++").append(overallRanks.size()).toString());
    }

    /**
     * Friend-list counterpart of loadOverallList, writing to the given instance. It is called from
     * FriendRankLoader's thread.
     */
    static void loadFriendList(RankScreen screen)
    {
        screen.friendRanks = GameState.getFriendsScores(screen.friendPage, screen.friendPageSize);
        screen.friendScrollX = GameState.pageCount;
        screen.friendScrollY = GameState.currentPage;
        screen.friendPage = screen.friendScrollY;
    }

    public final void onCommand(Object o, int arg)
    {
        super.onCommand(o, arg);
        if (o == tabMenu)
        {
            // Tab 0 rebuilds the overall view from the cached overallRanks without fetching again.
            if (tabMenu.selectedIndex == 0)
            {
                components.removeElement(friendView);
                components.removeElement(overallView);
                buildOverallView();
                components.addElement(overallView);
                if (friendView != null)
                {
                    friendView.selectable = false;
                }
                // Both views stay unfocused with no row selected, because the tab bar keeps focus
                // after a tab switch.
                overallView.selectable = false;
                overallView.select(-1);
            }
            else
            if (tabMenu.selectedIndex == 1)
            {
                // The first visit fetches on a FriendRankLoader thread and returns at once; later
                // visits rebuild from the cached friendRanks.
                if (friendRanks == null)
                {
                    reloadFriendPage();
                    return;
                }
                components.removeElement(overallView);
                components.removeElement(friendView);
                buildFriendView();
                components.addElement(friendView);
                friendView.selectable = false;
                if (overallView != null)
                {
                    overallView.selectable = false;
                }
                friendView.select(-1);
            }
        }
        else
        if (o == friendView)
        {
            TextItem l;
            // Item state 0 is a rank row and state 1 is the pager row; other states fall through
            // and do nothing.
            switch ((l = friendView.currentItem()).state)
            {
                case 0:
                    if (l instanceof TextAreaListItem)
                    {
                        TextAreaListItem li;
                        // A row without a challenge link (the player's own) has no items, so
                        // choosing it does nothing.
                        if ((li = (TextAreaListItem)l).content.items.size() == 0)
                        {
                            return;
                        }
                        if (li.content.selectedIndex == 0)
                        {
                            // friendView.selectedIndex maps straight into friendRanks, because
                            // rank rows are added in list order ahead of the pager row.
                            UserProfile r = (UserProfile)friendRanks.elementAt(friendView.selectedIndex);
                            // Sets the ChallengeStartScreen statics, then requests pendingValue
                            // 32. nextScreen 12 is the same value RankingScreen uses to open this
                            // screen.
                            ChallengeStartScreen.nextScreen = 12;
                            ChallengeStartScreen.rivalId = r.userId;
                            ChallengeStartScreen.currentLevelId = rankType;
                            GameState.instance.pendingValue = 32;
                        }
                        return;
                    }
                    break;

                case 1:
                    if (l instanceof TextAreaListItem)
                    {
                        TextAreaListItem li;
                        if ((li = (TextAreaListItem)l).content.selectedIndex == -1)
                        {
                            return;
                        }
                        // The chosen pager entry's text decides the direction: this fixed label
                        // steps back a page, and any other entry steps forward. The next load then
                        // replaces friendPage with the page GameState reports.
                        if (((TextItem)li.content.items.elementAt(li.content.selectedIndex)).text.equals("\u4E0A\u4E00\u9875"))
                        {
                            friendPage--;
                            reloadFriendPage();
                            return;
                        } else
                        {
                            friendPage++;
                            reloadFriendPage();
                            return;
                        }
                    }
                    break;
            }
            return;
        }
        else
        if (o == overallView)
        {
            TextItem l;
            switch ((l = overallView.currentItem()).state)
            {
                case 0:
                    if (l instanceof TextAreaListItem)
                    {
                        TextAreaListItem li = (TextAreaListItem)l;
                        System.out.println((new StringBuffer()).append("##################:").append(li.content.selectedIndex).toString());
                        if (li.content.items.size() == 0)
                        {
                            return;
                        }
                        if (li.content.selectedIndex == 0)
                        {
                            // Same challenge set-up as the friend list, indexing overallRanks by
                            // the overall view's selected row.
                            UserProfile r = (UserProfile)overallRanks.elementAt(overallView.selectedIndex);
                            ChallengeStartScreen.nextScreen = 12;
                            ChallengeStartScreen.rivalId = r.userId;
                            ChallengeStartScreen.currentLevelId = rankType;
                            GameState.instance.pendingValue = 32;
                            return;
                        }
                        return;
                    }
                    break;
                case 1:
                    if (l instanceof TextAreaListItem)
                    {
                        TextAreaListItem li;
                        if ((li = (TextAreaListItem)l).content.selectedIndex == -1)
                        {
                            return;
                        }
                        // Same direction rule as the friend pager, applied to the static
                        // overallPage.
                        if (((TextItem)li.content.items.elementAt(li.content.selectedIndex)).text.equals("\u4E0A\u4E00\u9875"))
                        {
                            overallPage--;
                            reloadOverallPage();
                            return;
                        } else
                        {
                            overallPage++;
                            reloadOverallPage();
                            return;
                        }
                    }
                    break;
            }
            return;
        }
    }

    /**
     * Shows the loading indicator and returns at once. OverallRankLoader replaces the views from
     * its own thread and hides the indicator when done.
     */
    private void reloadOverallPage()
    {
        GameState.showLoading();
        (new OverallRankLoader(this)).start();
    }

    private void reloadFriendPage()
    {
        GameState.showLoading();
        (new FriendRankLoader(this)).start();
    }

    /**
     * Input goes to exactly one place per frame: the tab bar, the overall view or the friend view,
     * whichever is selectable, checked in that order.
     */
    public final void update()
    {
        super.update();
        if (tabMenu.selectable)
        {
            tabMenu.update();
            switch (GameCanvas.changedKeyCode)
            {
                // Key code 6 on the tab bar hands focus to the list of the currently selected tab.
                case 6:
                    if (tabMenu.selectedIndex == 0)
                    {
                        tabMenu.selectable = false;
                        overallView.selectable = true;
                        overallView.show();
                        return;
                    }
                    if (tabMenu.selectedIndex == 1)
                    {
                        tabMenu.selectable = false;
                        friendView.selectable = true;
                        friendView.show();
                    }
                    break;
            }
            return;
        }
        // Key code 1 on the first row returns focus to the tab bar. Before that, it clears the row
        // form's selection and the list selection. Any other key goes to the list.
        if (overallView != null && overallView.selectable)
        {
            if (GameCanvas.changedKeyCode == 1 && overallView.selectedIndex == 0)
            {
                if (overallView.currentItem() instanceof TextAreaListItem)
                {
                    TextAreaListItem li;
                    (li = (TextAreaListItem)overallView.currentItem()).content.selectable = false;
                    li.content.select(-1);
                }
                tabMenu.selectable = true;
                overallView.selectable = false;
                overallView.select(-1);
            } else
            {
                overallView.update();
                return;
            }
        } else
        if (friendView != null && friendView.selectable)
        {
            // Same hand-back rule as the overall view, for the friend view.
            if (GameCanvas.changedKeyCode == 1 && friendView.selectedIndex == 0)
            {
                if (friendView.currentItem() instanceof TextAreaListItem)
                {
                    TextAreaListItem li;
                    (li = (TextAreaListItem)friendView.currentItem()).content.selectable = false;
                    li.content.select(-1);
                }
                tabMenu.selectable = true;
                friendView.selectable = false;
                friendView.select(-1);
            } else
            {
                friendView.update();
            }
        }
    }

    public final void pointerPressed()
    {
        super.pointerPressed();
    }

    public final void pointerReleased()
    {
        super.pointerReleased();
    }

    /**
     * GameState.isGameLeaderboard picks which screen Back goes to.
     */
    public final void onBack()
    {
        if (GameState.isGameLeaderboard)
        {
            GameState.instance.pendingValue = 1;
        } else
        {
            GameState.instance.pendingValue = 0;
        }
    }

    /**
     * These static entry points let the loader threads reach the private load and build methods.
     */
    static void loadOverallListStatic()
    {
        loadOverallList();
    }

    static void rebuildOverallView(RankScreen screen)
    {
        screen.buildOverallView();
    }

    static void rebuildFriendView(RankScreen screen)
    {
        screen.buildFriendView();
    }

}
