/*
 * Paged leaderboard for one category. The static rankId, rankName and rankNote must be set before
 * construction, and RankingScreen sets them. The constructor fetches page one on its own thread
 * and shows it. Pager choices change pageIndex and fetch again on a ListReloadThread, which swaps
 * in a rebuilt list. Rows with a challenge link start the challenge flow with pendingValue 32 and
 * record 11 as the next screen, the value RankingScreen uses to open this screen.
 */
package unnamed;

import java.util.Vector;

public final class SinglePageRankScreen extends BaseScreen
{

    /**
     * Requested page. After each fetch it is replaced by the page GameState reports, so increments
     * start from the page returned.
     */
    private int pageIndex;
    private int pageSize;
    /**
     * scrollX holds the page count and scrollY the current page from the last fetch; both only
     * feed Gfx.addPagerRow.
     */
    private int scrollX;
    private int scrollY;
    public ListWidget listView;
    public static String rankId;
    public static String rankName;
    public static String rankNote;
    /**
     * The current page of UserProfile records. Indices match listView rows, because rows are added
     * in this order ahead of the pager row.
     */
    private Vector entries;

    public SinglePageRankScreen()
    {
        pageIndex = 1;
        pageSize = 10;
        System.out.println("CM_Rank_Single_Page");
        screenType = 2;
        title = rankName;
        // The first fetch runs on the constructing thread before the list exists; only later pages
        // use ListReloadThread.
        loadEntries();
        buildListView();
        addComponent(listView);
        listView.selectable = true;
        listView.select(0);
    }

    private void buildListView()
    {
        listView = new ListWidget();
        listView.setWidth(contentWidth);
        listView.scrollable = true;
        listView.setBounds(contentX, contentY, contentWidth, contentHeight);
        int count = entries.size();
        for(int i = 0; i < count; i++)
        {
            UserProfile r = (UserProfile)entries.elementAt(i);
            TextAreaListItem item = new TextAreaListItem();
            item.width = listView.width;
            FormItem s = new FormItem();
            s.paddingX = 5;
            s.itemSpacing = 2;
            s.paddingY = 2;
            s.font = Fonts.defaultFont;
            s.wrap = false;
            item.layoutText(s);
            // The placeholder name is written into the shared UserProfile, so it stays in entries.
            if (r.name == null || r.name.length() == 0)
            {
                r.name = "游客";
            }
            s.addLabel(new StringBuffer().append(r.rank).append(". ").append(r.name).toString(), 0);
            System.out.println(r.time);
            s.addRightLabel(Gfx.formatTime(r.time), 0);
            s.addLabel((new StringBuffer()).append("分数:").append(r.score).toString(), 0);
            // The player's own row gets no link and so has no items; onCommand ignores such rows.
            if (!r.userId.equals(GameState.userProfile.userId))
            {
                s.addLink("\u53D1\u8D77\u6311\u6218", 0x59a9de);
                s.items.addElement(s.children.lastElement());
            }
            // onCommand only acts when the row form's selectedIndex is 0, which this preselects.
            s.selectable = false;
            s.select(0);
            item.layoutText(s);
            listView.addItem(item);
            item.layoutText(s);
        } 

        // An empty page shows one placeholder item and no pager row.
        if (entries.size() == 0)
        {
            listView.addItem(Gfx.emptyItem(listView.width, (byte) (screenWidth / 40)));
        }
        else
        {
            Gfx.addPagerRow(listView, screenWidth, scrollX, scrollY);
        }
    }

    /**
     * Shows the loading indicator and returns; ListReloadThread fetches, rebuilds and hides the
     * indicator.
     */
    private void reloadPage()
    {
        GameState.showLoading();
        (new ListReloadThread(this)).start();
    }

    /**
     * Fetches pageSize entries of page pageIndex for this category; for example, pageIndex 2 with
     * pageSize 10 asks for the second block of ten.
     */
    private void loadEntries()
    {
        entries = GameState.getHighScoresFor(rankId, rankNote, pageIndex, pageSize);
        scrollX = GameState.pageCount;
        scrollY = GameState.currentPage;
        pageIndex = scrollY;
    }

    public final void update()
    {
        super.update();
        // Focus is set again every frame, since the list is the only component this screen adds.
        listView.selectable = true;
        listView.update();
    }

    public final void onCommand(Object o, int arg)
    {
        super.onCommand(o, arg);
        if (o == listView)
        {
            TextItem l;
            switch ((l = listView.currentItem()).state)
            {
                // State 0 is a rank row. A row whose form has no items, the player's own, does
                // nothing.
                case 0:
                {
                    TextAreaListItem li;
                    if ((li = (TextAreaListItem)listView.currentItem()).content.items.size() == 0)
                    {
                        return;
                    }
                    if (li.content.selectedIndex == 0)
                    {
                        // listView.selectedIndex indexes entries directly, because rank rows come
                        // first and in order.
                        UserProfile r = (UserProfile)entries.elementAt(listView.selectedIndex);
                        ChallengeStartScreen.nextScreen = 11;
                        ChallengeStartScreen.rivalId = r.userId;
                        ChallengeStartScreen.currentLevelId = rankId;
                        GameState.instance.pendingValue = 32;
                    }
                    return;
                }

                case 1:
                    if (l instanceof TextAreaListItem)
                    {
                        TextAreaListItem li;
                        if ((li = (TextAreaListItem)l).content.selectedIndex == -1)
                        {
                            return;
                        }
                        // The pager entry's text decides the direction: this fixed label steps
                        // back a page, and any other entry steps forward.
                        if (((TextItem)li.content.items.elementAt(li.content.selectedIndex)).text.equals("\u4E0A\u4E00\u9875"))
                        {
                            pageIndex--;
                            reloadPage();
                            return;
                        } else
                        {
                            pageIndex++;
                            reloadPage();
                            return;
                        }
                    }
                    break;
            }
            return;
        } else
        {
            return;
        }
    }

    public final void pointerReleased()
    {
        super.pointerReleased();
    }

    public final void pointerPressed()
    {
        super.pointerPressed();
    }

    public final void onBack()
    {
        GameState.instance.pendingValue = 1;
    }

    /**
     * These static entry points let ListReloadThread reach the private load and build methods.
     */
    static void reloadEntries(SinglePageRankScreen screen)
    {
        screen.loadEntries();
    }

    static void rebuildListView(SinglePageRankScreen screen)
    {
        screen.buildListView();
    }

}
