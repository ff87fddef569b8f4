/*
 * Shows one challenge's standings as a paged list, read from the static scores before
 * construction. The constructor fetches the current page through GameState, then builds the list:
 * a heading with the challenge title, one row per player, and either an empty-list item or a pager
 * row. Choosing a pager link moves pageIndex by one, shows the loading indicator and starts a
 * BoardReloadThread. The two static helpers let other classes in the package run the private
 * reload and rebuild steps.
 */
package unnamed;

import java.util.Vector;

/**
 * Standings of one challenge (the static scores, set by ChallengeScreen before code 112): a paged
 * list of the players' ranks and scores. Paging reloads through BoardReloadThread.
 */
public final class ScoreScreen extends BaseScreen {
    /**
     * Must be set before the constructor runs, since loading reads scores.id and building reads
     * scores.title.
     */
    public static ChallengeInfo scores;

    /**
     * One-based; after each load it is replaced by the page GameState reports.
     */
    private int pageIndex = 1;
    private int pageSize = 10;
    private int pageCount = 1;
    public Vector entries;
    public ListWidget listView;

    public ScoreScreen() {
        screenType = 3;
        title = "挑战战况";
        // Entries must be loaded first, because buildListView reads entries and the page numbers.
        loadEntries();
        buildListView();
        addComponent(listView);
        listView.selectable = true;
        listView.active = true;
        listView.select(0);
    }

    private void loadEntries() {
        entries = GameState.getChallengerSituationList(pageIndex, pageSize, scores.id);
        pageCount = GameState.pageCount;
        // The requested index is overwritten with GameState.currentPage, so a pager step is only a
        // request and the page actually loaded wins.
        pageIndex = GameState.currentPage;
    }

    private void buildListView() {
        listView = new ListWidget();
        listView.setWidth(contentWidth);
        listView.setBounds(contentX, contentY, contentWidth, contentHeight);
        TextAreaListItem head = new TextAreaListItem();
        head.width = listView.width;
        FormItem about = new FormItem();
        about.font = Fonts.defaultFont;
        head.layoutText(about);
        Gfx.layoutEntry(about, scores.title, head.width - head.paddingX, 0x59A9DE);
        head.layoutText(about);
        listView.addItem(head);
        head.layoutText(about);
        for (int i = 0; i < entries.size(); i++) {
            UserProfile r = (UserProfile) entries.elementAt(i);
            TextAreaListItem item = new TextAreaListItem();
            item.width = listView.width;
            FormItem s = new FormItem();
            s.font = Fonts.defaultFont;
            s.wrap = false;
            item.layoutText(s);
            // For rank 3, name "A" and score 120, the row shows "3. A" and "分数:120" as two labels
            // on one unwrapped line.
            s.addLabel(new StringBuffer().append(r.rank).append(". ").append(r.name).toString(), 0);
            s.addLabel(new StringBuffer("分数:").append(r.score).toString(), 0);
            item.layoutText(s);
            listView.addItem(item);
            item.layoutText(s);
        }
        if (entries.size() == 0) {
            // With no entries, an empty item is added and no pager row, passing screenWidth / 40
            // as a byte (6 on a 240-pixel-wide screen).
            listView.addItem(Gfx.emptyItem(listView.width, (byte) (screenWidth / 40)));
        } else {
            Gfx.addPagerRow(listView, screenWidth, pageCount, pageIndex);
        }
    }

    public final void update() {
        super.update();
        listView.update();
    }

    public final void onCommand(Object o, int arg) {
        TextItem row;
        // Only a list row in state 1 reacts; every other source or row is ignored.
        if (o != listView || (row = listView.currentItem()) == null || row.state != 1) {
            return;
        }
        TextItem link = ((TextAreaListItem) row).content.currentItem();
        if (link == null) {
            return;
        }
        // Any link other than "上一页" counts as the next page; from page 2, "上一页" asks for page 1
        // and any other link asks for page 3.
        if (link.text.equals("上一页")) {
            pageIndex--;
        } else {
            pageIndex++;
        }
        GameState.showLoading();
        new BoardReloadThread(this).start();
    }

    public final void onBack() {
        // Back asks GameState for code 3.
        GameState.instance.pendingValue = 3;
    }

    static void loadEntries(ScoreScreen screen) {
        screen.loadEntries();
    }

    static void rebuildListView(ScoreScreen screen) {
        screen.buildListView();
    }
}
