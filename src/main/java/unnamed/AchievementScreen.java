package unnamed;

import java.util.Vector;

/**
 * Two-tab screen: the first tab lists the player's own achievements, the second a paged ranking
 * loaded in the background.
 */
public final class AchievementScreen extends BaseScreen {


/**
 * Page state is static, so it carries over to later instances of the screen.
 */
private static int pageIndex = 1;
    private static int pageSize = 10;

    private static int scrollX;
    private static int scrollY;
    public Label rankList;
    private Label tabBar;
    private int listY = 0;
    private int tabHeight = 25;
    public static Vector achievements;
    public static Vector finishedList;
    public static Vector unfinishedList;
    public Label achieveList;

    public AchievementScreen() {
        super.screenType = 3;
        super.contentTop = super.contentY;
        // The split into finished and unfinished lists is built once and reused until either list
        // is cleared.
        if (unfinishedList == null || finishedList == null) {
	        Vector ranks = GameCenter.
	            getAchievements();
	        int size = ranks.size();
	        unfinishedList = new Vector();
	        finishedList = new Vector();
	        for (int i = 0; i < size; i++) {
	            RankEntry rank = (RankEntry) ranks.
	                    elementAt(i);
	            if (!rank.achieved) {
			unfinishedList.addElement(rank);	
		} else
		{
	            	finishedList.addElement(rank);
		}
	         }
        }	       
            titleFont = Fonts.regular;
            listY = super.contentY;
            tabBar = super.createTabBar("我的成就", "成就排行",
                                                 super.marginX, listY,
                                                 screenWidth,
                                                 tabHeight, 0);
            tabBar.listener = this;
            tabBar.active = true;
            tabBar.show();
            // The list starts directly below the tab bar.
            listY += tabHeight;
            buildRankList();
            this.addComponent(rankList);
            
            rankList.listener = this;
            rankList.active = false;
            rankList.show(); 

    }

    /**
     * Builds the ranking tab from achievements, which must already be loaded or the size call
     * fails.
     */
    private void buildAchieveList() {
        achieveList = new ListWidget();
        achieveList.listener = this;
        achieveList.setWidth(super.contentWidth);
        achieveList.active = false;
        achieveList.setBounds(super.contentX, listY,
                                  super.contentWidth,
                                  screenHeight - tabHeight -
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
            // Character limit scales with screen width, e.g. a 240-pixel screen gives 6.
            block.maxChars = (byte) (screenWidth / 40);
            block.paddingX = 6;
            block.paddingY = 6;
            block.lineSpacing = 3;
            block.defaultFont = Fonts.regular;
            block.wrap = false;
            item.layoutText(block);
            block.addTextAt(profile.name, 0).font = Fonts.title;
            System.out.println(profile.name);
            block.addCentered(new
                              ImageLabel(GameCenter.iconImage));
            block.addLine("已获得" + profile.achieveCount +
                          "个成就");
            block.addLineAt("" + profile.gameFeint, 0);
            // Layout is run again after the lines are added and after the item joins the list so
            // its height matches the content.
            item.layoutText(block);
            achieveList.addItem(item);
            item.layoutText(block);
            block.active = false;
            block.select(0);
        }
        // An empty page shows a single message row instead of a list layout.
        if (size == 0) {
            achieveList.addItem(ListBuilder.
                                emptyMessage(achieveList.width,
                    (byte) (screenWidth / 40)));
        } else {
            ListBuilder.layoutList(achieveList, screenWidth,
                                   scrollX, scrollY);
        }
    }

    /**
     * Finished achievements come first, then unfinished ones, each as a selectable card.
     */
    private void buildRankList() {
	
        rankList = new ListWidget();
        rankList.setWidth(super.contentWidth);
        rankList.active = false;
        rankList.setBounds(super.contentX, listY,
                                  super.contentWidth,
                                  screenHeight - tabHeight -
                                  25 - 3);
        rankList.listener = this;

	int size = finishedList.size();

        for (int i = 0; i < size; i++) {
            RankEntry rank = (RankEntry) finishedList.
                    elementAt(i);
            ProfileCard card = new ProfileCard();
            card.padding = 6;
            card.selectable = true;
            card.setImage(GameCenter.finishedImage);
            card.width = rankList.width;
            TextBlock block = new TextBlock();
            block.maxChars = (byte) (screenWidth / 40);
            block.paddingX = 6;
            block.paddingY = 6;
            block.defaultFont = Fonts.regular;
            block.wrap = false;
            card.setBlock(block);
            block.addTextAt(rank.title, 0).font = Fonts.
                    title;
            block.addItem(new ImageLabel(GameCenter.iconImage));
            block.appendText("" + rank.score);
            // On screens wider than 200 pixels the icon is placed to the left of the value line;
            // narrower screens stack them.
            if (screenWidth > 200) {
                // wide screens: the icon sits just left of the value line
                TextItem icon = new ImageLabel(GameCenter.extraIcon);
                block.appendItem(icon);
                icon.x = block.addLineAt(ListBuilder.formatValue(rank.imageUrl), 0).x - icon.width;
            } else {
                block.addItem(new ImageLabel(GameCenter.extraIcon));
                block.addCentered(ListBuilder.formatValue(rank.imageUrl), 0);
            }
            block.active = false;
            block.select(0);
            card.setBlock(block); 
            rankList.addItem(card);
            card.setBlock(block);

        }
	int size1 = unfinishedList.size();

	for (int i = 0; i < size1; i++)
	{
            RankEntry rank = (RankEntry) unfinishedList.
                    elementAt(i);
            ProfileCard card = new ProfileCard();
            card.selectable = true;
            card.setImage(GameCenter.unfinishedImage);
            card.width = rankList.width;
            TextBlock block = new TextBlock();
            block.maxChars = (byte) (screenWidth / 40);
            block.paddingX = 2;
            block.paddingY = 2;
            block.defaultFont = Fonts.regular;
            block.wrap = false;
            card.setBlock(block);
            block.addTextAt(rank.title, 0).font = Fonts.title;
            ListBuilder.fillText(block, rank.
                                 subtitle, block.width,
                                 0);
            card.setBlock(block);
            rankList.addItem(card);
            card.setBlock(block);
            block.active = false;
            block.select(0);
	}
        // The empty message appears only when both lists are empty.
        if (size + size1 == 0) {
            rankList.addItem(ListBuilder.
                                emptyMessage(rankList.width,
                    (byte) (screenWidth / 40)));
        }
        
    }

    public final void handleEvent(Object src, int type) {
        super.handleEvent(src, type);
        if (src == tabBar) {
            // Tab 0 rebuilds the rank list each time; neither list keeps focus so the tab bar
            // stays in control.
            if (tabBar.selected == 0) {
                components.removeElement(achieveList);
                components.removeElement(rankList);
                buildRankList();
                components.addElement(rankList);
                if(achieveList != null)
			achieveList.active = false;
                rankList.active = false;
                rankList.select( -1);
                return;
            }
                            // Without data the ranking is fetched on a background thread, which
                            // adds the list itself when done.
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
                // State 0 opens the selected profile; state 1 is a paging row whose "上一页" entry
                // goes back a page and any other entry goes forward.
                switch (item.state) {
                case 0: 
                    ProfileScreen.appState = (UserProfile) achievements.
                            elementAt(achieveList.selected);
                    ProfileScreen.currentTitle = "成就排行";
		    GameCenter.renderer.nextScreen = 111;
		    break;
                case 1:
                    if (item instanceof TextAreaListItem) {
                        TextAreaListItem li = (TextAreaListItem)item;
                        if (li.content.selected != -1) { 
                            if (((TextItem)li.content.items.elementAt(li.content.selected)).text.
                                    equals("上一页")) {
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

    private void reloadAchievements() {
        GameCenter.showLoading();
        new AchievementLoader(this).
                start();
    }

    public final void update() {
        super.update();
        // Key 6 moves focus from the tab bar down into the list of the current tab.
        if (tabBar.active) {
            tabBar.handleKey();
            switch (GameCanvas.instance.pressedKey) {
            case 6:
                if (tabBar.selected == 0) {
                    tabBar.active = false;
                    rankList.active = true;
                    rankList.show();
                } 
                else if (tabBar.selected == 1) {
                    tabBar.active = false;
                    achieveList.active = true;
                    achieveList.show();
                }
                return;
            }
        } else if (rankList != null && rankList.active) {
            // Key 1 on the first row gives focus back to the tab bar and clears the row's
            // selection.
            if (GameCanvas.instance.pressedKey == 1 &&
                rankList.selected == 0) {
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
            rankList.handleKey();

	}
	else if (achieveList != null && achieveList.active) {
            if (GameCanvas.instance.pressedKey == 1 &&
                achieveList.selected == 0) {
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
            achieveList.handleKey();
	}
    }

    public final void onExit() {
	    GameCenter.renderer.nextScreen = 0;
    }

    /**
     * Runs on the loader thread; the page index is then replaced by the saved scroll value.
     */
    static void loadData() {
        achievements = GameCenter.
                fetchAchievements("-1",
                                  pageIndex, pageSize);
        scrollX = GameCenter.savedScrollX;
        pageIndex = scrollY = GameCenter.savedScrollY;
    }

    static void refreshAchievements(
            AchievementScreen screen) {
        screen.buildAchieveList();
    }

}
