/*
 * Screen with two tabs. The first tab lists the player's finished achievements, then the
 * unfinished ones; the second shows one page of a UserProfile ranking with a pager row. The
 * finished and unfinished split is static and filled once from GameState. The ranking page is
 * static too, and it is fetched on a background thread by AchievementLoader, which calls back into
 * loadData and refreshAchievements. onCommand rebuilds the list for the chosen tab and turns pager
 * selections into reloads. update moves keyboard focus between the tab bar and the two lists.
 */
package unnamed;

import java.util.Vector;

import game.core.GameCanvas;

public final class AchievementScreen extends BaseScreen {


/**
 * Page that is requested next. loadData overwrites it with the page GameState reports, so after a
 * fetch it holds GameState.currentPage rather than the value that was requested.
 */
private static int pageIndex = 1;
    private static int pageSize = 10;

    /**
     * scrollX holds GameState.pageCount and scrollY holds the current page from the last loadData.
     * Both only feed the pager row that buildAchieveList appends.
     */
    private static int scrollX;
    private static int scrollY;
    public ListWidget rankList;
    private Component tabBar;
    private int listY = 0;
    private int tabHeight = 25;
    /**
     * Static and shared by every instance. It holds the UserProfile rows of the ranking page and
     * stays null until the loader fetches it; that null is what makes the second tab start a load.
     */
    public static Vector achievements;
    /**
     * Filled from GameState.getAchievementList and split on the achieved flag. While both are
     * non-null, later instances reuse them without fetching again.
     */
    public static Vector finishedList;
    public static Vector unfinishedList;
    public ListWidget achieveList;

    public AchievementScreen() {
        super.screenType = 3;
        // The split runs only when either list is missing, so a new screen shows the achievement
        // state the first split captured.
        if (unfinishedList == null || finishedList == null) {
	        Vector ranks = GameState.
	            getAchievementList();
	        int size = ranks.size();
	        unfinishedList = new Vector();
	        finishedList = new Vector();
	        for (int i = 0; i < size; i++) {
	            AchievementEntry rank = (AchievementEntry) ranks.
	                    elementAt(i);
	            if (!rank.achieved) {
			unfinishedList.addElement(rank);	
		} else
		{
	            	finishedList.addElement(rank);
		}
	         }
        }	       
            font = Fonts.regular;
            listY = super.contentY;
            // The tab bar takes the first 25 pixels of the content area; listY then moves below
            // it, so both lists start under the bar.
            tabBar = super.createTabBar("我的成就", "成就排行",
                                                 super.contentX, listY,
                                                 screenWidth,
                                                 tabHeight, 0);
            tabBar.listener = this;
            tabBar.active = true;
            tabBar.show();
            listY += tabHeight;
            // Only the first tab's list is built here, and achieveList stays null until the second
            // tab is picked. Focus starts on the tab bar because rankList is left inactive.
            buildRankList();
            this.addComponent(rankList);
            
            rankList.listener = this;
            rankList.active = false;
            rankList.show(); 

    }

    /**
     * Builds the ranking list from the cached achievements page: one TextAreaListItem per
     * UserProfile, then a placeholder or a pager row. achievements must already be loaded, since
     * it is read without a null check.
     */
    private void buildAchieveList() {
        achieveList = new ListWidget();
        achieveList.listener = this;
        achieveList.setWidth(super.contentWidth);
        achieveList.active = false;
        // List height leaves room for the tab bar, another 25 pixels and a 3-pixel gap. With
        // contentY 30 and contentHeight 250 it is 30 + 250 - 25 - 25 - 3 = 227.
        achieveList.setBounds(super.contentX, listY,
                                  super.contentWidth,
                                  contentY + contentHeight - tabHeight -
                                  25 - 3);
        achieveList.listener = this;
        int size = achievements.size();
        for (int i = 0; i < size; i++) {
            UserProfile profile = (UserProfile) achievements.
                    elementAt(i);
            TextAreaListItem item = new TextAreaListItem();
            item.margin = 6;
            item.width = achieveList.width;
            TextBlock block = new TextBlock();
            // The character budget scales with screen width: a 240-pixel screen allows 240 / 40 =
            // 6.
            block.maxChars = (byte) (screenWidth / 40);
            block.paddingX = 6;
            block.paddingY = 6;
            block.lineSpacing = 3;
            block.font = Fonts.regular;
            block.wrap = false;
            item.layoutText(block);
            block.addLabel(profile.name, 0).font = Fonts.title;
            System.out.println(profile.name);
            block.addEntry(new
                              ImageLabel(GameState.smallMark));
            block.addLine("已获得" + profile.achieveCount +
                          "个成就");
            block.addLabel("" + profile.gameFeint, 0);
            item.layoutText(block);
            achieveList.addItem(item);
            item.layoutText(block);
            block.active = false;
            block.select(0);
        }
        // The placeholder and the pager row exclude each other: an empty page gets only the
        // placeholder, and a non-empty one gets the pager with the page count and current page.
        if (size == 0) {
            achieveList.addItem(Gfx.
                                emptyItem(achieveList.width,
                    (byte) (screenWidth / 40)));
        } else {
            Gfx.addPagerRow(achieveList, screenWidth,
                                   scrollX, scrollY);
        }
    }

    /**
     * Builds the first tab's list from the static split lists. Every finished entry comes before
     * every unfinished one. Finished entries carry checkOn, a score and an unlock date; unfinished
     * ones carry checkOff and their subtitle. No data is fetched here and no pager row is added.
     */
    private void buildRankList() {
	
        rankList = new ListWidget();
        rankList.setWidth(super.contentWidth);
        rankList.active = false;
        rankList.setBounds(super.contentX, listY,
                                  super.contentWidth,
                                  contentY + contentHeight - tabHeight -
                                  25 - 3);
        rankList.listener = this;

	int size = finishedList.size();

        for (int i = 0; i < size; i++) {
            AchievementEntry rank = (AchievementEntry) finishedList.
                    elementAt(i);
            ProfileCard card = new ProfileCard();
            card.padding = 6;
            card.selectable = true;
            card.setImage(GameState.checkOn);
            card.width = rankList.width;
            TextBlock block = new TextBlock();
            block.maxChars = (byte) (screenWidth / 40);
            block.paddingX = 6;
            block.paddingY = 6;
            block.font = Fonts.regular;
            block.wrap = false;
            card.addRow(block);
            block.addLabel(rank.title, 0).font = Fonts.
                    title;
            block.addEntry(new ImageLabel(GameState.smallMark));
            block.addLink("" + rank.score, 0);
            if (screenWidth > 200) {
                // wide screens: the icon sits just left of the value line
                TextItem icon = new ImageLabel(GameState.smallMark);
                block.addEntry(icon);
                // The icon's x is the date label's x minus the icon width. For example, a label at
                // x 120 with a 10-pixel icon puts the icon at 110.
                icon.x = block.addLabel(Gfx.formatDate(rank.unlockDate), 0).x - icon.width;
            } else {
                // Narrow screens append the mark and then the date as a link entry instead of
                // positioning the icon.
                block.addEntry(new ImageLabel(GameState.smallMark));
                block.addLink(Gfx.formatDate(rank.unlockDate), 0);
            }
            block.active = false;
            block.select(0);
            card.addRow(block); 
            rankList.addItem(card);
            card.addRow(block);

        }
	int size1 = unfinishedList.size();

	for (int i = 0; i < size1; i++)
	{
            AchievementEntry rank = (AchievementEntry) unfinishedList.
                    elementAt(i);
            ProfileCard card = new ProfileCard();
            card.selectable = true;
            card.setImage(GameState.checkOff);
            card.width = rankList.width;
            TextBlock block = new TextBlock();
            block.maxChars = (byte) (screenWidth / 40);
            block.paddingX = 2;
            block.paddingY = 2;
            block.font = Fonts.regular;
            block.wrap = false;
            card.addRow(block);
            block.addLabel(rank.title, 0).font = Fonts.title;
            Gfx.layoutEntry(block, rank.
                                 subtitle, block.width,
                                 0);
            card.addRow(block);
            rankList.addItem(card);
            card.addRow(block);
            block.active = false;
            block.select(0);
	}
        if (size + size1 == 0) {
            rankList.addItem(Gfx.
                                emptyItem(rankList.width,
                    (byte) (screenWidth / 40)));
        }
        
    }

    /**
     * Handles tab switches and list selections. Both tab branches swap the rebuilt list into
     * components and leave every list inactive with no selection, so keyboard focus stays on the
     * tab bar until update moves it down.
     */
    public final void onCommand(Object src, int type) {
        super.onCommand(src, type);
        if (src == tabBar) {
            if (tabBar.selectedIndex == 0) {
                components.removeElement(achieveList);
                components.removeElement(rankList);
                // The first tab is rebuilt from the cached static lists and is never refetched.
                buildRankList();
                components.addElement(rankList);
                if(achieveList != null)
			achieveList.active = false;
                rankList.active = false;
                rankList.select( -1);
                return;
            }
                            // Before the first fetch, the loader thread builds, adds and shows the
                            // list itself, so this branch returns right after starting it.
                            if (achievements == null)
			{
                components.removeElement(rankList);
                components.removeElement(achieveList);
	            reloadAchievements();
	            return;
			}

                components.removeElement(rankList);
                components.removeElement(achieveList);
                buildAchieveList();
		components.addElement(achieveList);
                achieveList.active = false;
		if(rankList != null)
                rankList.active = false;
                achieveList.select( -1);
                return;
        }

        if (src == achieveList) {
		TextItem item = achieveList.currentItem();
                switch (item.state) {
                case 0: 
                    // selectedIndex indexes achievements directly. This holds because items are
                    // added in vector order and the pager row comes after them.
                    TaProfileScreen.player = (UserProfile) achievements.
                            elementAt(achieveList.selectedIndex);
                    TaProfileScreen.currentTitle = "成就排行";
		    GameState.instance.pendingValue = 111;
		    break;
                case 1:
                    // A selected inner entry of a TextAreaListItem acts as the pager. The entry
                    // whose text is 上一页 moves one page back, any other selected entry moves one
                    // page forward, and the loader then refetches and rebuilds the list.
                    if (item instanceof TextAreaListItem) {
                        TextAreaListItem li = (TextAreaListItem)item;
                        if (li.content.selectedIndex != -1) { 
                            if (((TextItem)li.content.items.elementAt(li.content.selectedIndex)).text.
                                    equals("上一页")) {
                                // Going back from page 1 requests page 0; whatever page GameState
                                // then reports becomes pageIndex in loadData.
                                pageIndex--;
                                                reloadAchievements();
                            } else {
                                pageIndex++;
                                                reloadAchievements();
                            }
                            return;
                        }
            			
                    }
                    break;
                default:
                    break;
                }   
        }
    }

    /**
     * Runs the fetch on a new thread; AchievementLoader hides the loading indicator once the new
     * list is in place.
     */
    private void reloadAchievements() {
        GameState.showLoading();
        new AchievementLoader(this).
                start();
    }

    public final void update() {
        super.update();
        // Input goes to the first of the tab bar, rankList and achieveList that is active.
        if (tabBar.active) {
            tabBar.update();
            switch (GameCanvas.changedAction) {
            // Action 6 on the tab bar hands focus down to the list of the selected tab.
            case 6:
                if (tabBar.selectedIndex == 0) {
                    tabBar.active = false;
                    rankList.active = true;
                    rankList.show();
                } 
                else if (tabBar.selectedIndex == 1) {
                    tabBar.active = false;
                    achieveList.active = true;
                    achieveList.show();
                }
                return;
            }
        } else if (rankList != null && rankList.active) {
            // Action 1 on the first row hands focus back to the tab bar. A card's inner block is
            // deactivated and unselected first, so its selection is cleared along with the list's.
            if (GameCanvas.changedAction == 1 &&
                rankList.selectedIndex == 0) {
			if(rankList.currentItem() instanceof ProfileCard)
			{
				ProfileCard tempProfileCard = (ProfileCard)rankList.currentItem();
				tempProfileCard.block.active = false;		
				tempProfileCard.block.select(-1);
			}
                tabBar.active = true;
                rankList.active = false;
                rankList.select( -1);
                return;
            }
            rankList.update();

	}
	else if (achieveList != null && achieveList.active) {
            if (GameCanvas.changedAction == 1 &&
                achieveList.selectedIndex == 0) {
			if(achieveList.currentItem() instanceof ProfileCard)
			{
				ProfileCard tempProfileCard = (ProfileCard)achieveList.currentItem();
				tempProfileCard.block.active = false;		
				tempProfileCard.block.select(-1);
			}
                tabBar.active = true;
                achieveList.active = false;
                achieveList.select( -1);
                return;
            }
            achieveList.update();
	}
    }

    public final void onBack() {
	    GameState.instance.pendingValue = 0;
    }

    /**
     * Called on the loader thread. It fetches page pageIndex of pageSize rows and records the page
     * count and current page GameState reports, for use by the pager.
     */
    static void loadData() {
        achievements = GameState.
                getAchievementRankList("-1",
                                  pageIndex, pageSize);
        scrollX = GameState.pageCount;
        pageIndex = scrollY = GameState.currentPage;
    }

    /**
     * Static bridge that lets AchievementLoader run the private buildAchieveList.
     */
    static void refreshAchievements(
            AchievementScreen screen) {
        screen.buildAchieveList();
    }

}
