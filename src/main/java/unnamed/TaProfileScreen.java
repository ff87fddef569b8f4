package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Image;

public final class TaProfileScreen extends BaseScreen {
	// 好友信息
	private int			friendPage		= 1;	 	// 页号
	private int			friendPageSize	= 10;	 	// 每页条数
	private int			friendTotal;	   		    // 总条数
	private int			friendLastPage;
	// TA 游戏信息
	private int			taPage			= 1;
	private int			taPageSize		= 10;
	private int			taTotal;
	private int			taLastPage;
	public static AppState appState;
	public static String currentTitle;
	public Label				 friendPanel;		// 好友列表
	private Vector		 friends;		// 好友数据
	private Vector		 taGames;		// TA 游戏数据
	public Label				 taPanel;			// TA 游戏列表
	private ProfileCard profileCard;	// TA 信息卡片
	private Label				 tabBar;			// 两个标签
	private int			 contentY;
	private Image		 avatarImage	= null;

    public TaProfileScreen() {
        super();
        layoutMode = 1;
        
        // 初始化资料卡
        contentY = viewTop;
        initProfileCard();
        addComponent(profileCard);
        // contentY tracks the next free y position: below the card, then a gap of 1 and 2 pixels,
        // then the 25-pixel tab bar.
        contentY = profileCard.y + profileCard.height;

        contentY += 1;
        
        background = Theme.defaultBackground;
        contentY += 2;
        tabBar = createTabBar("TA的动态", "TA的游戏", viewLeft, contentY, viewWidth, 25, 6);
        tabBar.active = true;
        tabBar.activate();
        contentY += 25;
        loadFriendPage();
        buildFriendList();
        addComponent(friendPanel);
        friendPanel.active = false;
    }

	
        private void initProfileCard() {
            profileCard = new ProfileCard(viewTop, viewWidth);
            profileCard.setAvatar(AppContext.userAvatar);

            FormItem buttons = new FormItem();
            					
            buttons.background = Theme.highlightBackground;
            buttons.contentWidth = profileCard.width - profileCard.avatar.getWidth() - profileCard.leftMargin
                    - profileCard.middleMargin - profileCard.rightMargin;
            buttons.paddingTop = 5;
            
            buttons.addText(appState.displayName, 0x59a9de);
            System.out.println("++++"+appState.statusText);
            buttons.addText(appState.statusText , 0);
            // "加好友"按钮
            buttons.addItem(new TextItem(0xff8f00, "加好友", buttons.background));
            // Registering the last item makes "加好友" the only selectable entry in the row, so
            // handleAction treats any press on the row as adding a friend.
            buttons.selectableItems.addElement(buttons.items.lastElement());

	        buttons.active = false;
	        profileCard.addRow(buttons);
	        profileCard.buttonRow.listener = this;
        }

	// 加载好友数据
    
	private void loadFriendPage() {
		friends = AppContext
				.fetchFriendFeed(appState.userId, friendPage, friendPageSize);
		friendTotal = AppContext.totalCount;
		friendLastPage = AppContext.currentPage;
		// The fetched page number replaces the requested one, so later previous/next steps start
		// from the page the server actually returned, not from one that may be out of range.
		friendPage = friendLastPage;
	}

	// 按键处理
	public final void update() {
		super.update();
		if (profileCard.buttonRow.active)
		{
			switch (MainCanvas.instance.lastKey) {
			case 8:
				profileCard.buttonRow.handleInput();
				break;
			case 6:
				tabBar.active = true;
				// The card is rebuilt rather than reset, so it shows current appState values; the
				// old one must leave components first or two cards would be drawn.
				components.removeElement(profileCard);
				profileCard = null;
				initProfileCard(); 
				addComponent(profileCard);
				profileCard.buttonRow.active = false;
				break;
			default:
			}
			return;
		}
		if (tabBar.active) {
			tabBar.handleInput();
			switch (MainCanvas.instance.lastAction) {
			case 6:
				if (tabBar.selectedIndex == 0) {
					tabBar.active = false;
					friendPanel.active = true;
					friendPanel.activate();
				} else if (tabBar.selectedIndex == 1) {
					tabBar.active = false;
					taPanel.active = true;
					taPanel.activate();
				}
				break;
			case 1:
    			profileCard.buttonRow.active = true;
	        	profileCard.buttonRow.activate();
	        	tabBar.active = false; 
				break;
			default:
			}
			return;
		}
		if (friendPanel != null && friendPanel.active) {
			if (MainCanvas.instance.lastAction == 1 && friendPanel.selectedIndex == 0) {
				tabBar.active = true;
				friendPanel.active = false;
				friendPanel.select(-1);
			} else {
				friendPanel.handleInput();
			}
		} else if (taPanel != null && taPanel.active) {
			if (MainCanvas.instance.lastAction == 1
					&& (taPanel.selectedIndex == 0 || taPanel.items.size() == 0)) {
				tabBar.active = true;
				taPanel.active = false;
				((ProfileCard) taPanel.getSelectedItem()).buttonRow.active = false;
				taPanel.selectedIndex = -1;
				taPanel.refresh();
			} else {
				taPanel.handleInput();
			}
		}
	}

	public final void handleAction(Object sender, int command) {
		super.handleAction(sender, command);
		if (sender == profileCard.buttonRow) {
			System.out.println("addFriendButton press");
			AppContext.addFriend(appState.userId);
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
				// The first switch to the games tab only starts a background load and returns; the
				// list is built on a later pass, once taGames has been filled.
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
			switch (friendPanel.getSelectedItem().type) {
			case 1:
				ListItem item = (ListItem) friendPanel.getSelectedItem();
				// Pager rows hold "上一页" and one other button; any label other than "上一页" counts as
				// the next page.
				if (item.row.selectedIndex != -1)
					if (((TextItem) item.row.selectableItems
							.elementAt(item.row.selectedIndex)).text.equals("上一页")) {
						System.out.println("...prePage");
						// The page is changed before loading; loadFriendPage then sets it back to
						// the page the server returned.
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
			switch (taPanel.getSelectedItem().type) {
			case 0:
				if (taPanel.selectedIndex == 0) {
					// The first game is drawn as a ProfileCard and the others as ListItem, so the
					// selected row must be read through the matching type.
					if (((ProfileCard) taPanel.getSelectedItem()).buttonRow.selectedIndex == 0) // 选中了“下载”按钮
					{
						// Row index and game index line up only because buildTaList adds one row
						// per game in order before the pager.
						String gameId = ((GameInfo) taGames
								.elementAt(taPanel.selectedIndex)).gameId;
						UiHelper
								.downloadGame(AppContext.launcher, gameId);
					}
				} else {
					if (((ListItem) taPanel.getSelectedItem()).row.selectedIndex == 0) // 选中了“下载”按钮
					{
						String gameId = ((GameInfo) taGames
								.elementAt(taPanel.selectedIndex)).gameId;
						UiHelper
								.downloadGame(AppContext.launcher, gameId);
					}
				}
				break;
			case 1:
				ListItem item = (ListItem) taPanel.getSelectedItem();
				if (item.row.selectedIndex != -1)
					if (((TextItem) item.row.selectableItems
							.elementAt(item.row.selectedIndex)).text.equals("上一页")) {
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
		friendPanel.setWidth(viewWidth);
		friendPanel.touchEnabled = true;
		friendPanel.active = false;
		friendPanel.listener = this;
		// 设置好友动态数据
		for (int i = 0; i < friends.size(); i++) {
			FriendEntry entry = (FriendEntry) friends.elementAt(i);
			ListItem item = new ListItem();
			System.out.println("---------------" + entry.content);
			item.width = friendPanel.contentWidth;
			FormItem form = new FormItem();
			form.paddingX = 5; 
			form.paddingBottom = 2;
			form.paddingTop = 2;
			form.background = Theme.defaultBackground;
			form.showBorder = false;
			item.addRow(form);
			UiHelper.appendWrappedText(form, entry.content, form.contentWidth, 0x000000);
			form.active = false;
			form.select(0);
			item.addRow(form);
			friendPanel.addItem(item);
			item.addRow(form);
		}
		// An empty page shows a placeholder instead of a pager; its height argument is viewHeight
		// / 40, e.g. 320 / 40 = 8.
		if (friends.size() == 0) {
			friendPanel.addItem(UiHelper.createEmptyItem(friendPanel.contentWidth,
					(byte) (viewHeight / 40))); // 内容无记录
		} else {
			UiHelper.appendPager(friendPanel, viewHeight, friendTotal,
					friendLastPage);
		}
		// The list runs from below the tab bar to 25 pixels past viewBottom; with contentY 150 and
		// viewBottom 300 its height is 175.
		friendPanel
				.setBounds(viewLeft, contentY, viewWidth,
						viewBottom + 25 - contentY);
		friendPanel.active = false;
	}

	public final void buildTaList() {
		// 创建 TA 游戏面板
		taPanel = new ListWidget();
		taPanel.setWidth(viewWidth);
		taPanel.touchEnabled = true;
		taPanel.active = false;
		taPanel.listener = this;
		for (int i = 0; i < taGames.size(); i++) {
			GameInfo entry = (GameInfo) taGames.elementAt(i);
			System.out.println("this is listBind_TA_Game");
			// Only the first game gets the picture card with avatarImage scaled to 35 x 35; the
			// rest are text rows.
			if (i == 0) // 第一项用带图片的卡片
			{
				ProfileCard c = new ProfileCard();
				c.spacing = 6;
				c.leftMargin = 0;
				c.middleMargin = 0;
				c.showDivider = false;
				c.rightMargin = 0;
				c.setAvatar(UiHelper
						.scaleImage(avatarImage,
								35, 35));
				c.width = taPanel.contentWidth;
				FormItem line = new FormItem();
				line.offsetY = 0;
				line.paddingX = 5;
				line.paddingBottom = 2;
				line.paddingTop = 2;
				line.lineSpacing = 0;
				line.background = Theme.defaultBackground;
				line.showBorder = false;
				c.addRow(line);
				UiHelper.appendWrappedText(line, entry.name, line.contentWidth,
						0x59a9de);
				TextItem text = new TextItem(
						0xfd0000, "下载", line.background);
				line.addLine("");
				line.addItem(text);
				line.selectableItems.addElement(line.items
						.lastElement());
				line.active = false;
				line.select(0);
				c.addRow(line);
				taPanel.addItem(c);
				c.addRow(line);
			} else {
				ListItem item = new ListItem();
				item.spacing = 6;
				item.indent = 0;
				System.out.println("this is listBind_TA_Game");
				item.width = taPanel.contentWidth;
				FormItem line = new FormItem();
				line.paddingX = 5;
				line.paddingBottom = 6;
				line.paddingTop = 6;
				line.lineSpacing = 0;
				line.background = Theme.defaultBackground;
				line.showBorder = false;
				item.addRow(line);
				UiHelper.appendWrappedText(line, entry.name, line.contentWidth,
						0x59a9de);
				TextItem text = new TextItem(
						0xfd0000, "下载", line.background);
				line.addLine("");
				line.addItem(text);
				line.selectableItems.addElement(line.items
						.lastElement());
				line.active = false;
				line.select(0);
				item.addRow(line);
				taPanel.addItem(item);
				item.addRow(line);
			}
		}
		if (taGames.size() == 0) {
			taPanel.addItem(UiHelper.createEmptyItem(taPanel.contentWidth,
					(byte) (viewHeight / 40))); // 内容无记录
		} else {
			UiHelper.appendPager(taPanel, viewHeight, taTotal, taLastPage);
		}
		taPanel.setBounds(viewLeft, contentY, viewWidth,
				viewBottom + 25 - contentY);
		taPanel.active = false;
	}

	/**
	 * Loading runs on a separate thread behind a loading indicator so the UI keeps running while
	 * the page is fetched.
	 */
	private void startFriendPageLoad() {
		AppContext.showLoading();
		new FriendPageLoader(this).start();
	}

	private void startTaPageLoad() {
		AppContext.showLoading();
		new TaPageLoader(this).start();
	}
    public final void routeByTitle() {
        // These are reference comparisons, so a match needs the very same String object, such as a
        // literal; a title built at run time with equal text sets no next screen.
        if (currentTitle=="好友首页") {
            AppContext.navigator.nextScreen = 5;
        }
        else if (currentTitle=="好友搜索结果") {
            AppContext.navigator.nextScreen = 53;
        }
        else if (currentTitle=="成就排行") {
            AppContext.navigator.nextScreen = 2;
        }
        
    }

	/**
	 * Static entry so the loader thread can refresh the friend data of this screen.
	 */
	static void refreshFriends(TaProfileScreen screen) {
		screen.loadFriendPage();
	}

	static void loadTaGamesAndAvatar(TaProfileScreen screen) {
		screen.taGames = AppContext.fetchTaGames(appState.userId, screen.taPage,
				screen.taPageSize);
		screen.taTotal = AppContext.totalCount;
		screen.taLastPage = AppContext.currentPage;
		// The page number comes back from AppContext the same way as for friends, so the pager and
		// taPage stay in step with the data that was really loaded.
		screen.taPage = screen.taLastPage;
		System.out.println("!!!!" + screen.taGames.size());
		// 首次加载时取第一项的图片，失败则用默认图片
		if (screen.taGames.size() > 0 && screen.avatarImage == null) {
			String imageUrl = ((GameInfo) screen.taGames.elementAt(0)).imageUrl;
			Image image;
			try {
				image = AppContext.loadImage(imageUrl);
			} catch (Exception e) {
				image = null;
			}
			if (image != null) {
				screen.avatarImage = image;
				return;
			}
			// This is reached when loading throws or returns null, so avatarImage is never left
			// null once a non-empty page has been loaded.
			screen.avatarImage = AppContext.defaultImage;
		}
	}
}
