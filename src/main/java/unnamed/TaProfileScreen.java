/*
 * Shows another user's profile: a card with their name, signature and an add-friend link, a
 * two-tab bar, and below it one of two paged lists, either the user's activity entries or their
 * games. Focus sits in one of four places (card block, tab bar, activity panel, games panel), and
 * update sends keys only to that one, while onCommand reacts to their events. Activity data loads
 * synchronously in the constructor. Games load only when the second tab is first chosen, through
 * TaPageLoader after GameState.showLoading(). refreshFriends and loadTaGamesAndAvatar are static
 * hooks that take the screen as an argument.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Image;

import game.core.GameCanvas;

public final class TaProfileScreen extends BaseScreen {
	// 好友信息
	private int			friendPage		= 1;	 	// 页号
	private int			friendPageSize	= 10;	 	// 每页条数
	/**
	 * Filled from GameState.pageCount after each load and passed to the pager row.
	 */
	private int			friendTotal;	   		    // 总条数
	/**
	 * Page that GameState reports after the last activity load, shown in the pager row.
	 */
	private int			friendLastPage;
	// TA 游戏信息
	private int			taPage			= 1;
	private int			taPageSize		= 10;
	private int			taTotal;
	private int			taLastPage;
	/**
	 * Shared user whose profile is shown. The card, both loads and the add-friend call read it, so
	 * it must be set before a screen is constructed.
	 */
	public static UserProfile player;
	/**
	 * Compared in onBack to choose GameState.instance.pendingValue.
	 */
	public static String currentTitle;
	public ListWidget				 friendPanel;		// 好友列表
	private Vector		 friends;		// 好友数据
	/**
	 * Null until the first games load; onCommand treats null as not loaded yet.
	 */
	private Vector		 taGames;		// TA 游戏数据
	public ListWidget				 taPanel;			// TA 游戏列表
	private ProfileCard profileCard;	// TA 信息卡片
	private Component				 tabBar;			// 两个标签
	/**
	 * Shadows the base class field. It starts at the base value and then moves past the card and
	 * the tab bar, so both panels are placed below them.
	 */
	private int			 contentY;
	private Image		 avatarImage	= null;

    public TaProfileScreen() {
        super();
        screenType = 1;
        
        // 初始化资料卡
        contentY = super.contentY;
        initProfileCard();
        addComponent(profileCard);
        contentY = profileCard.y + profileCard.height;

        contentY += 1;
        
        font = Fonts.plainFont;
        contentY += 2;
        tabBar = createTabBar("TA的动态", "TA的游戏", contentX, contentY, contentWidth, 25, 6);
        tabBar.active = true;
        tabBar.show();
        // With a base contentY of 40 and a 60-pixel card, the card spans 40 to 100, the tab bar
        // starts at 103 and the panels start at 128.
        contentY += 25;
        // Must run before buildFriendList, which reads friends.
        loadFriendPage();
        buildFriendList();
        addComponent(friendPanel);
        // The tab bar holds focus first.
        friendPanel.active = false;
    }

	
        /**
         * Builds the card at the base contentY. Its form width is the card width minus the avatar
         * and the three margins, and its rows are the name link, the signature and the add-friend
         * text. update calls it again to rebuild the card.
         */
        private void initProfileCard() {
            profileCard = new ProfileCard(super.contentY, contentWidth);
            profileCard.setImage(GameState.iconFrame);

            FormItem buttons = new FormItem();
            					
            buttons.font = Fonts.boldFont;
            buttons.contentWidth = profileCard.width - profileCard.avatar.getWidth() - profileCard.leftMargin
                    - profileCard.middleMargin - profileCard.rightMargin;
            buttons.paddingY = 5;
            
            buttons.addLink(player.name, 0x59a9de);
            System.out.println("++++"+player.signature);
            buttons.addLink(player.signature , 0);
            // "加好友"按钮
            buttons.addEntry(new TextItem(0xff8f00, "加好友", buttons.font));
            // Also puts the entry just added into items, the same way buildTaList does for each
            // download link.
            buttons.items.addElement(buttons.children.lastElement());

	        buttons.active = false;
	        profileCard.addRow(buttons);
	        // Any command from this block reaches onCommand and adds player as a friend.
	        profileCard.block.listener = this;
        }

	// 加载好友数据
    
	private void loadFriendPage() {
		// Requests friendPage, then overwrites it with GameState.currentPage, so later page steps
		// start from the page actually returned.
		friends = GameState
				.getUserMovementList(player.userId, friendPage, friendPageSize);
		friendTotal = GameState.pageCount;
		friendLastPage = GameState.currentPage;
		friendPage = friendLastPage;
	}

	// 按键处理
	public final void update() {
		super.update();
		// Card block has focus: key 8 passes through to it, and key 6 rebuilds the card and hands
		// focus to the tab bar.
		if (profileCard.block.active)
		{
			switch (GameCanvas.changedKeyCode) {
			case 8:
				profileCard.block.update();
				break;
			case 6:
				tabBar.active = true;
				// The card is rebuilt rather than reset, so it shows current player values; the
				// old one must leave components first or two cards would be drawn.
				components.removeElement(profileCard);
				profileCard = null;
				initProfileCard(); 
				addComponent(profileCard);
				profileCard.block.active = false;
				break;
			default:
			}
			return;
		}
		if (tabBar.active) {
			tabBar.update();
			// Action 6 moves focus into the panel of the selected tab; action 1 moves it up to the
			// card block.
			switch (GameCanvas.changedAction) {
			case 6:
				if (tabBar.selectedIndex == 0) {
					tabBar.active = false;
					friendPanel.active = true;
					friendPanel.show();
				} else if (tabBar.selectedIndex == 1) {
					tabBar.active = false;
					taPanel.active = true;
					taPanel.show();
				}
				break;
			case 1:
    			profileCard.block.active = true;
	        	profileCard.block.show();
	        	tabBar.active = false; 
				break;
			default:
			}
			return;
		}
		if (friendPanel != null && friendPanel.active) {
			// Action 1 on the first row gives focus back to the tab bar and clears the selection;
			// any other input goes to the list.
			if (GameCanvas.changedAction == 1 && friendPanel.selectedIndex == 0) {
				tabBar.active = true;
				friendPanel.active = false;
				friendPanel.select(-1);
			} else {
				friendPanel.update();
			}
		} else if (taPanel != null && taPanel.active) {
			if (GameCanvas.changedAction == 1
					&& (taPanel.selectedIndex == 0 || taPanel.items.size() == 0)) {
				tabBar.active = true;
				taPanel.active = false;
				if (taPanel.currentItem() instanceof ProfileCard)
					((ProfileCard) taPanel.currentItem()).block.active = false;
				taPanel.selectedIndex = -1;
				taPanel.show();
			} else {
				taPanel.update();
			}
		}
	}

	public final void onCommand(Object sender, int command) {
		super.onCommand(sender, command);
		if (sender == profileCard.block) {
			System.out.println("addFriendButton press");
			GameState.addFriend(player.userId);
			System.out.println("addFriendButton press");
		} else if (sender == tabBar) {
			if (tabBar.selectedIndex == 0) { // 跳转标签
				/*
				 * 解绑所有面 重新绑定好友动态面板
				 */
				components.removeElement(taPanel);
				components.removeElement(friendPanel);
				buildFriendList();
				components.addElement(friendPanel);
				friendPanel.active = false;
				if (taPanel != null)
					taPanel.active = false;
			} else if (tabBar.selectedIndex == 1) {
				// On the first visit only the background load starts, and the panel is not built
				// here.
				if (taGames == null) // 加载游戏数据
				{
					startTaPageLoad();
					return;
				}
				/*
				 * 解绑定所有面 重新绑定游戏列表面板
				 */
				components.removeElement(friendPanel);
				components.removeElement(taPanel);
				buildTaList();
				components.addElement(taPanel);
				friendPanel.active = false;
				taPanel.active = true;
			}
		} else if (sender == friendPanel) // 好友动态列表触屏监听器
		{
			// State 1 marks the pager row. A selected "上一页" entry steps back one page, and any
			// other selected entry steps forward.
			switch (friendPanel.currentItem().state) {
			case 1:
				TextAreaListItem item = (TextAreaListItem) friendPanel.currentItem();
				if (item.content.selectedIndex != -1)
					if (((TextItem) item.content.items
							.elementAt(item.content.selectedIndex)).text.equals("上一页")) {
						System.out.println("...prePage");
						// This only chooses the page to request; loadFriendPage then replaces it
						// with GameState.currentPage.
						friendPage--;
						startFriendPageLoad();
					} else {
						System.out.println("...nextPage");
						friendPage++;
						startFriendPageLoad();
					}
				break;
			}
		} else if (sender == taPanel) // TA 游戏列表事件监听器
		{
			switch (taPanel.currentItem().state) {
			case 0:
				if (taPanel.selectedIndex == 0) {
					// Row 0 is a ProfileCard and the other rows are TextAreaListItems, so the
					// selected link is read differently for each, but in both entry 0 is the
					// download link.
					if (((ProfileCard) taPanel.currentItem()).block.selectedIndex == 0) // 选中了“下载”按钮
					{
						// Rows 0 to n-1 follow taGames in order and the pager row comes after
						// them, so selectedIndex indexes taGames directly.
						String gameId = ((GameInfo) taGames
								.elementAt(taPanel.selectedIndex)).gameId;
						Gfx
								.downloadGame(GameState.midlet, gameId);
					}
				} else {
					if (((TextAreaListItem) taPanel.currentItem()).content.selectedIndex == 0) // 选中了“下载”按钮
					{
						String gameId = ((GameInfo) taGames
								.elementAt(taPanel.selectedIndex)).gameId;
						Gfx
								.downloadGame(GameState.midlet, gameId);
					}
				}
				break;
			case 1:
				TextAreaListItem item = (TextAreaListItem) taPanel.currentItem();
				if (item.content.selectedIndex != -1)
					if (((TextItem) item.content.items
							.elementAt(item.content.selectedIndex)).text.equals("上一页")) {
						System.out.println("...prePage");
						taPage--;
						startTaPageLoad();
					} else {
						System.out.println("...nextPage");
						taPage++;
						startTaPageLoad();
					}
				break;
			}
		}
	}

	// 设置面板内容
	public final void buildFriendList() {
		// 创建好友动态面板
		friendPanel = new ListWidget();
		// Creates a new panel on each call, so callers take the old one out of components first.
		// Each entry becomes a borderless form holding its name in black.
		friendPanel.setWidth(contentWidth);
		friendPanel.touchEnabled = true;
		friendPanel.active = false;
		friendPanel.listener = this;
		// 设置好友动态数据
		for (int i = 0; i < friends.size(); i++) {
			FriendEntry entry = (FriendEntry) friends.elementAt(i);
			TextAreaListItem item = new TextAreaListItem();
			System.out.println("---------------" + entry.name);
			item.width = friendPanel.contentWidth;
			FormItem form = new FormItem();
			form.paddingX = 5; 
			form.paddingY = 2;
			form.paddingY = 2;
			form.font = Fonts.plainFont;
			form.showBorder = false;
			item.layoutText(form);
			Gfx.layoutEntry(form, entry.name, form.contentWidth, 0x000000);
			form.active = false;
			form.select(0);
			item.layoutText(form);
			friendPanel.addItem(item);
			item.layoutText(form);
		}
		// Empty data gets a placeholder sized from screenHeight / 40 (8 on a 320-pixel screen);
		// otherwise a pager row is added.
		if (friends.size() == 0) {
			friendPanel.addItem(Gfx.emptyItem(friendPanel.contentWidth,
					(byte) (screenHeight / 40))); // 内容无记录
		} else {
			Gfx.addPagerRow(friendPanel, screenHeight, friendTotal,
					friendLastPage);
		}
		// Height is contentHeight + 25 - contentY, so with a contentHeight of 260 and a contentY
		// of 128 it is 157.
		friendPanel
				.setBounds(contentX, contentY, contentWidth,
						contentHeight + 25 - contentY);
		friendPanel.active = false;
	}

	public final void buildTaList() {
		// 创建 TA 游戏面板
		taPanel = new ListWidget();
		taPanel.setWidth(contentWidth);
		taPanel.touchEnabled = true;
		taPanel.active = false;
		taPanel.listener = this;
		for (int i = 0; i < taGames.size(); i++) {
			GameInfo entry = (GameInfo) taGames.elementAt(i);
			System.out.println("this is listBind_TA_Game");
			// Only the first game gets a card with avatarImage scaled to 35 by 35. avatarImage is
			// fetched once, so later pages show the same image.
			if (i == 0) // 第一项用带图片的卡片
			{
				ProfileCard c = new ProfileCard();
				c.padding = 6;
				c.leftMargin = 0;
				c.middleMargin = 0;
				c.showDivider = false;
				c.rightMargin = 0;
				c.setImage(Gfx
						.scaleImage(avatarImage,
								35, 35));
				c.width = taPanel.contentWidth;
				FormItem line = new FormItem();
				line.offsetY = 0;
				line.paddingX = 5;
				line.paddingY = 2;
				line.paddingY = 2;
				line.lineSpacing = 0;
				line.font = Fonts.plainFont;
				line.showBorder = false;
				c.addRow(line);
				Gfx.layoutEntry(line, entry.productName, line.contentWidth,
						0x59a9de);
				TextItem text = new TextItem(
						0xfd0000, "下载", line.font);
				line.addLine("");
				line.addEntry(text);
				line.items.addElement(line.children
						.lastElement());
				line.active = false;
				line.select(0);
				c.addRow(line);
				taPanel.addItem(c);
				c.addRow(line);
			} else {
				TextAreaListItem item = new TextAreaListItem();
				item.margin = 6;
				item.paddingX = 0;
				System.out.println("this is listBind_TA_Game");
				item.width = taPanel.contentWidth;
				FormItem line = new FormItem();
				line.paddingX = 5;
				line.paddingY = 6;
				line.paddingY = 6;
				line.lineSpacing = 0;
				line.font = Fonts.plainFont;
				line.showBorder = false;
				item.layoutText(line);
				Gfx.layoutEntry(line, entry.productName, line.contentWidth,
						0x59a9de);
				TextItem text = new TextItem(
						0xfd0000, "下载", line.font);
				line.addLine("");
				line.addEntry(text);
				line.items.addElement(line.children
						.lastElement());
				line.active = false;
				line.select(0);
				item.layoutText(line);
				taPanel.addItem(item);
				item.layoutText(line);
			}
		}
		if (taGames.size() == 0) {
			taPanel.addItem(Gfx.emptyItem(taPanel.contentWidth,
					(byte) (screenHeight / 40))); // 内容无记录
		} else {
			Gfx.addPagerRow(taPanel, screenHeight, taTotal, taLastPage);
		}
		taPanel.setBounds(contentX, contentY, contentWidth,
				contentHeight + 25 - contentY);
		taPanel.active = false;
	}

	/**
	 * friendPage must already hold the page to request.
	 */
	private void startFriendPageLoad() {
		GameState.showLoading();
		new FriendPageLoader(this).start();
	}

	private void startTaPageLoad() {
		GameState.showLoading();
		new TaPageLoader(this).start();
	}
    /**
     * Sets pendingValue according to currentTitle; any other title leaves it unchanged.
     */
    public final void onBack() {
        if (currentTitle=="好友首页") {
            GameState.instance.pendingValue = 5;
        }
        else if (currentTitle=="好友搜索结果") {
            GameState.instance.pendingValue = 53;
        }
        else if (currentTitle=="成就排行") {
            GameState.instance.pendingValue = 2;
        }
        
    }

	/**
	 * Reloads the current activity page into the given screen without rebuilding the panel.
	 */
	static void refreshFriends(TaProfileScreen screen) {
		screen.loadFriendPage();
	}

	/**
	 * Loads taPage into the given screen, syncs taPage with GameState.currentPage, and on the
	 * first non-empty load fetches the first game's image.
	 */
	static void loadTaGamesAndAvatar(TaProfileScreen screen) {
		screen.taGames = GameState.getUserGameList(player.userId, screen.taPage,
				screen.taPageSize);
		screen.taTotal = GameState.pageCount;
		screen.taLastPage = GameState.currentPage;
		// The page number comes back from GameState the same way as for friends, so the pager and
		// taPage stay in step with the data that was really loaded.
		screen.taPage = screen.taLastPage;
		System.out.println("!!!!" + screen.taGames.size());
		// 首次加载时取第一项的图片，失败则用默认图片
		if (screen.taGames.size() > 0 && screen.avatarImage == null) {
			String imageUrl = ((GameInfo) screen.taGames.elementAt(0)).imageUrl;
			Image image;
			try {
				// An exception or a null result falls through to iconFrameAlt.
				image = GameState.loadImage(imageUrl);
			} catch (Exception e) {
				image = null;
			}
			if (image != null) {
				screen.avatarImage = image;
				return;
			}
			screen.avatarImage = GameState.iconFrameAlt;
		}
	}
}
