/*
 * Fetches one page of games through GameState.getMoreGame and turns each into a ProfileCard row,
 * followed by an empty-page row or a pager row. pageIndex is static, so a rebuilt screen starts
 * from the page the pager chose. FIRE on a card, or key code 99 when the soft keys show 下载, asks
 * the browser for that game's page.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Image;

import game.core.GameCanvas;

/**
 * The more-games page (code 7): a paged list of recommended games, each with a "下载" link. Opened
 * alone by GameState.start(MIDlet) (code 100, then the soft keys are "下载" / "返回游戏") or from
 * the module menu. A page change builds the page again through code 7.
 */
public final class MoreGamesScreen extends BaseScreen {
    private static int pageIndex = 1;
    private static int pageSize = 10;
    private int pageCount = 1;
    private Vector games;
    private ListWidget listView;

    public MoreGamesScreen() {
        screenType = 3;
        title = "逛逛";
        // Without a home page the screen stands alone, so it sets its own soft-key labels; update
        // checks labels[0] against them.
        if (GameState.instance.homeScreen == null) {
            labels = new String[] { "下载", "返回游戏" };
        }
        games = GameState.getMoreGame(pageIndex, pageSize);
        pageCount = GameState.pageCount;
        // Adopts the page number the server reports, which the pager row then shows.
        pageIndex = GameState.currentPage;
        buildListView();
        addComponent(listView);
        listView.selectable = true;
        listView.active = true;
        listView.select(0);
    }

    private void buildListView() {
        listView = new ListWidget();
        listView.setWidth(contentWidth);
        listView.setBounds(contentX, contentY, contentWidth, contentHeight);
        for (int i = 0; i < games.size(); i++) {
            GameInfo game = (GameInfo) games.elementAt(i);
            ProfileCard item = new ProfileCard();
            item.width = listView.width;
            Image image = GameState.loadImage(game.imageUrl);
            // Falls back to GameState.iconFrameAlt when the game's image cannot be loaded, and
            // scales either one to 35 x 35.
            item.setImage(Gfx.scaleImage(image != null ? image : GameState.iconFrameAlt, 35, 35));
            FormItem s = new FormItem();
            s.font = Fonts.defaultFont;
            s.wrap = false;
            item.addRow(s);
            s.addLabel(game.productName, 0x59A9DE);
            s.addLabel(new StringBuffer(game.userNum).append("人在玩").toString(), 0);
            // The 下载 label becomes the block's selectable line and is selected.
            s.items.addElement(s.addRightLabel("下载", 0xFF8F00));
            s.select(0);
            item.addRow(s);
            listView.addItem(item);
            // Layout runs again after addItem has set the card's y, so the block follows the card.
            item.addRow(s);
        }
        if (games.size() == 0) {
            listView.addItem(Gfx.emptyItem(listView.width, (byte) (screenWidth / 40)));
        } else {
            Gfx.addPagerRow(listView, screenWidth, pageCount, pageIndex);
        }
    }

    private void download() {
        // Keeps the pager or empty row from being read as a game, since their index lies past the
        // games vector.
        if (listView.selectedIndex >= 0 && listView.selectedIndex < games.size()) {
            Gfx.downloadGame(GameState.midlet, ((GameInfo) games.elementAt(listView.selectedIndex)).gameId);
        }
    }

    public final void update() {
        if (GameCanvas.changedKeyCode == 99 && "下载".equals(labels[0])) {
            download();
            return;
        }
        super.update();
        listView.update();
    }

    public final void onCommand(Object o, int arg) {
        TextItem row;
        if (o != listView || (row = listView.currentItem()) == null) {
            return;
        }
        // The pager row has state 1 and the empty row state 2, which does nothing here.
        if (row.state == 0) {
            download();
        } else if (row.state == 1) {
            TextItem link = ((TextAreaListItem) row).content.currentItem();
            if (link == null) {
                return;
            }
            // Example: on page 2 of 3, 上一页 makes pageIndex 1, and code 7 then rebuilds the screen
            // from it.
            pageIndex += link.text.equals("上一页") ? -1 : 1;
            GameState.instance.moreGamesScreen = null;
            GameState.instance.pendingValue = 7;
        }
    }

    public final void onBack() {
        if (GameState.instance.homeScreen == null) {
            GameState.stop();
        } else {
            GameState.instance.pendingValue = 0;
        }
    }
}
