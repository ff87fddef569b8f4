/*
 * Home screen with a profile header above two tabbed, paged feeds. Player activity is loaded while
 * the screen is constructed; friend activity is loaded on a background thread the first time its
 * tab is chosen. Each feed keeps its own static page number, page size and pager values, refreshed
 * from GameState after every fetch. update moves focus between the header, the tab bar and the
 * active list. onCommand rebuilds lists on tab changes, opens the input box from the header and
 * turns pager selections into reloads run by PlayerListLoader and FriendListLoader.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import game.core.GameCanvas;

public final class HomeScreen extends BaseScreen {
    /**
     * pageIndex and the scroll pair serve the player feed, and the friend fields serve the friend
     * feed. Each index is overwritten by GameState.currentPage after its own fetch.
     */
    private static int pageIndex = 1;
    private static int pageSize = 10;

    private static int scrollX;
    private static int scrollY;

    private static int friendPageIndex = 1;
    private static int friendPageSize = 10;

    private static int friendScrollX;
    private static int friendScrollY;

   public
    ProfileCard header;
    public ListWidget playersList;
    public ListWidget friendsList;
    private Component tabBar;
    /**
     * Both vectors hold FriendEntry rows. friendData stays null until the friend tab first loads,
     * which is what onCommand checks.
     */
    public Vector playerData;
    public Vector friendData;
    private int tabY;

    public HomeScreen() {
        super.screenType = 1;
       try {
        tabY = super.contentY;
        buildHeader();
        this.addComponent(header);
        // The tab bar starts one pixel below the header, leaving room for the divider line paint
        // draws at the header's bottom edge.
        tabY = header.y + header.height;
        tabY++;
        int playerAreaTop = tabY;

        tabY = 0;

            super.labels = new String[]
                    {
                    "菜单",
                    "返回游戏"};
        // Player data is fetched on the constructing thread, so construction waits for it. An
        // exception anywhere in the constructor is printed and leaves the screen partly built.
        loadPlayers();

        tabY = playerAreaTop;
        font = Fonts.header;
        tabBar = super.createTabBar("玩家动态", "好友动态", super.contentX,
                        tabY, super.contentWidth, 25,
                        6);
        tabY += 25;
        buildPlayerList();
        this.addComponent(playersList);

        // Focus starts on the tab bar, with the header block and player list inactive.
        header.block.active = false;
        playersList.active = false;
        tabBar.active = true;
        tabBar.show();
	}catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Rebuilds the header card from GameState.userProfile: a 35 by 35 avatar, the name, the edit
     * link, and province followed by city. This screen is set as the listener of the card's block.
     */
    public final void buildHeader() {
        header = new ProfileCard(super.contentY,
                                 super.contentWidth);
        Image avatar =  Gfx.scaleImage(GameState.iconFrame,35,35);
        header.setImage(avatar);
        TextBlock content = new TextBlock();
        content.font = Fonts.header;
        content.paddingY = 5;
        content.addLabel(GameState.userProfile.name, 0);
        content.addLink("(修改)", 0x59A9DE);
        // the edit link becomes the selectable entry of the header
        content.items.addElement( content.children.lastElement());
        // a header rebuilt after a new nickname keeps the focus on its edit link
        content.select(0);
        content.active = true;
        content.addLabel(GameState.userProfile.province + GameState.userProfile.city,0);
        header.addRow(content);
        header.block.listener = this;

    }

    private void buildPlayerList() {
        playersList = new ListWidget();
        playersList.setWidth(super.contentWidth);
        playersList.selectable = true;
        playersList.active = false;
        playersList.listener = this;
        // Height is contentHeight + 25 - tabY; for a list starting at y 100 with contentHeight 260
        // that gives 260 + 25 - 100 = 185.
        playersList.setBounds(super.contentX, tabY,
                                  super.contentWidth,
                                  super.contentHeight +
                                  25 - tabY);
        for (int i = 0; i < playerData.size(); i++) {
            FriendEntry entry = (FriendEntry)
                    playerData.elementAt(i);
            TextAreaListItem entryItem = new
                    TextAreaListItem();
            entryItem.width = playersList.width;
            TextBlock content = new TextBlock();
            content.font = Fonts.regular;
            entryItem.layoutText(content);
            content.wrap = false;
            content.paddingX = 2;
            content.paddingY = 2;
            Gfx.layoutEntry(content,
                                 entry.
                                 name,
                                 content.width, 0);
            entryItem.layoutText(content);
            playersList.addItem(entryItem);
            entryItem.layoutText(content);
        }
        // An empty feed gets only a placeholder; otherwise the pager row is appended after the
        // entries with the page count and current page.
        if (playerData.size() == 0) {
            playersList.addItem(Gfx.
                                emptyItem(playersList.width,
                    (byte) (screenWidth / 40)));
        } else {
            Gfx.addPagerRow(playersList, screenWidth,
                                   scrollX, scrollY);
        }

    }

    /**
     * Same layout as buildPlayerList, fed by friendData and the friend pager values; friendData
     * must be loaded first.
     */
    private void buildFriendList() {
        friendsList = new ListWidget();
        friendsList.setWidth(super.contentWidth);
        friendsList.selectable = true;
        friendsList.active = false;
        friendsList.listener = this;
        friendsList.setBounds(super.contentX, tabY,
                             super.contentWidth,
                             super.contentHeight +
                             25 - tabY);

	for (int i = 0; i < friendData.
                     size(); i++) {
            FriendEntry entry = (FriendEntry)
                    friendData.elementAt(i);
            TextAreaListItem entryItem = new
                    TextAreaListItem();
            entryItem.width = friendsList.width;
            TextBlock content = new TextBlock();
            content.font = Fonts.regular;
   	    entryItem.layoutText(content);
            content.wrap = false;
            content.paddingX = 2;
            content.paddingY = 2;
            Gfx.layoutEntry(content,
                                 entry.
                                 name,
                                 content.width, 0);
            entryItem.layoutText(content);
            friendsList.addItem(entryItem);
            entryItem.layoutText(content);

        }
        if (friendData.size() == 0) {
            friendsList.addItem(Gfx.
                                emptyItem(friendsList.width,
                    (byte) (screenWidth / 40)));
        } else {
            Gfx.addPagerRow(friendsList, screenWidth,
                                   friendScrollX, friendScrollY);
        }

    }

    /**
     * Fetches one player page and blocks until it returns. The page count and current page
     * GameState reports become the pager values.
     */
    private void loadPlayers() {
        playerData = new Vector();
        playerData = GameState.getMovementList(pageIndex, pageSize);
        scrollX = GameState.pageCount;
        pageIndex = scrollY = GameState.currentPage;

    }

    /**
     * The thread rebuilds and activates the player list, then hides the loading indicator.
     */
    private void reloadPlayers() {
        GameState.showLoading();
        new PlayerListLoader(this).
                start();
    }

    private void reloadFriends() {
        GameState.showLoading();
        new FriendListLoader(this).
                start();
    }

    public final void update() {
        super.update();
        // Input goes to the first of the header, tab bar, player list and friend list that is
        // active.
        if (header.block.active) {
            // Key 6 leaves the header and rebuilds it from the current profile, so a changed name
            // shows; the new header is left inactive.
            if (GameCanvas.keyAction == 6) {
                tabBar.active = true;
                components.removeElement(header);
                header = null;
                buildHeader();
                this.addComponent(header);
                header.block.active = false;
            } else if (GameCanvas.keyAction == 8) {
                header.block.update();
            }
        } else if (tabBar.active) {
            tabBar.update();
            switch (GameCanvas.changedAction) {
            // Action 1 moves focus up into the header and selects its first entry; action 6 moves
            // it down into the selected tab's list at row 0.
            case 1:
                tabBar.active = false;
                header.block.active = true;
                header.block.select(0);
                return;
            case 6:
                tabBar.active = false;
                if (tabBar.selectedIndex == 0) {
                    playersList.active = true;
                    playersList.select(0);
                } else if (tabBar.selectedIndex == 1) {
                    friendsList.active = true;
                    friendsList.select(0);
                }
                return;
            }
        } else if (playersList.active) {
            // Key 1 on the first row returns focus to the tab bar and clears the list's selection;
            // any other input goes to the list.
            if (GameCanvas.keyAction == 1 &&
                playersList.selectedIndex == 0) {
                playersList.active = false;
                tabBar.active = true;
                playersList.select( -1);
            } else {
                playersList.update();
            }
        } else if (friendsList != null && friendsList.active) {
            if (GameCanvas.keyAction == 1 &&
                friendsList.selectedIndex == 0) {
                friendsList.active = false;
                tabBar.active = true;
                friendsList.select( -1);
            } else {
                friendsList.update();
            }
        }
    }

    public final void onCommand(Object src, int type) {
        super.onCommand(src, type);
        // Selecting the header's block opens GameState's input box.
        if (src == header.block) {
            GameState.getInputBox().show((byte) 1);
        } else if (src == tabBar) {
            // Tab 0 rebuilds the player list from cached playerData. Tab 1 fetches friends on
            // first use and otherwise rebuilds from friendData. In each rebuild both lists end
            // inactive with no selection, which leaves focus on the tab bar.
            if (tabBar.selectedIndex == 0) {
                        components.removeElement(friendsList);
                components.removeElement(playersList);
                buildPlayerList();
                components.addElement(playersList);
		if(friendsList!=null)
			friendsList.active = false;
                playersList.active = false;
                playersList.select( -1);
            } else if (tabBar.selectedIndex == 1) {

                        if(friendData==null) {
                reloadFriends();
                        } else {
			    components.
                                        removeElement(friendsList);
                            components.
                                    removeElement(playersList);
                            buildFriendList();
                            components.addElement(friendsList);
                            friendsList.active = false;
                            if (playersList != null) {
                                playersList.active = false; 
}
                            friendsList.select( -1);
			}
            }

        }

        // In state 1, a selected inner entry of a TextAreaListItem is the pager. 上一页 moves back a
        // page, any other entry moves forward, and a loader thread refetches.
        if (src == playersList) {
            TextItem item = playersList.
                            currentItem();
            switch (item.state) {
	        case 1:
	        if (item instanceof TextAreaListItem) {
	            TextAreaListItem li = (TextAreaListItem)item;
	            if (li.content.selectedIndex != -1) { 
                            if (((TextItem)li.content.items.elementAt(li.content.selectedIndex)).text.
	                            equals("上一页")) {
	                            // Going back from page 1 requests page 0; loadPlayers then stores
	                            // whatever page GameState reports.
	                            pageIndex--;
	                    reloadPlayers();
		            return;
                            } else {
                                pageIndex++;
	                    reloadPlayers();
	    } 			
            			
	    }
	    }
	    break;
	default:
	    break;
	}   
	    

        } else if (src == friendsList) {
            TextItem item = friendsList.
                            currentItem();
            switch (item.state) {
            case 1: 
                if (item instanceof TextAreaListItem) {
                    TextAreaListItem li = (TextAreaListItem)item;
                    if (li.content.selectedIndex != -1) { 
                            if (((TextItem)li.content.items.elementAt(li.content.selectedIndex)).text.
                                    equals("上一页")) {
                                    // Friend paging uses its own index, independent of the player
                                    // feed's.
                                    friendPageIndex--;
                                reloadFriends();
		    }
		    else
		    {
			friendPageIndex++;
                        reloadFriends();
		    }
                    }
                }
	    break;
            default:
                break;
            }
        }
    }

    /**
     * Draws the one-pixel grey divider under the header across the full screen width.
     */
    public final void paint(Graphics g) {
        super.paint(g);
        g.setFont(Fonts.regular);
        g.setColor(0xB5B5B5);
        g.fillRect(0, header.y + header.height, screenWidth, 1);
    }

    public final void onBack() {
	GameState.stop();
    }

    public final void hide() {
        super.hide();
    }

    public final void release() {
        super.release();
    }

    /**
     * Static bridges like this one let the loader threads reach the private load and build
     * methods.
     */
    static void loadPlayerData(HomeScreen screen) {
        screen.loadPlayers();
    }

    static void buildPlayerListFrom(
            HomeScreen screen) {
        screen.buildPlayerList();
    }

    static void loadFriendData(HomeScreen screen) {
	{
    		// Runs on FriendListLoader's thread and writes the static friend page values shared by
    		// all instances.
    		screen.friendData = new Vector();
    		screen.friendData = GameState.getFriendMovementList(friendPageIndex, friendPageSize);
    		friendScrollX = GameState.pageCount;
    		friendPageIndex = friendScrollY = GameState.currentPage;
	}
    }

    static void buildFriendListFrom(
            HomeScreen screen) {
        screen.buildFriendList();
    }

}
