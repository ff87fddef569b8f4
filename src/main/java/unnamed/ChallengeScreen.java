/*
 * Two-tab challenge screen: the first tab lists open challenges (entriesA/listA), the second lists
 * results (entriesB/listB), each paged by the server through GameState. Focus moves between three
 * zones (the start button, the tab bar and the active list), driven by update(), while onCommand
 * reacts to button presses, tab switches, row buttons and pager rows. Page loads run inline
 * (loadChallenges) or on a background thread after the loading indicator is shown. Lists are
 * discarded and rebuilt from their cached Vector; only a single deletion edits a list in place.
 */
package unnamed;

import java.util.Vector;

import game.core.GameCanvas;

public final class ChallengeScreen extends BaseScreen {
  /**
   * Requested page for tab A; starts at 1 and is replaced by the server's current page after each
   * load.
   */
  private int pageA = 1;

  private int pageSizeA = 10;

  /**
   * Total pages and server-reported current page for tab A, passed to the pager row.
   */
  private int pageCountA, currentPageA;
  
  private int pageB = 1;

  private int pageSizeB = 10;

  private int pageCountB, currentPageB;
  
  /**
   * ChallengeInfo entries for tab A; entry i matches row i of listA, which the command handling
   * relies on.
   */
  private Vector entriesA;
  
  private Vector entriesB;
  
  /**
   * Taken from indices 2 and 3 of GameState.getUserChallenger and shown once in the constructor.
   */
  private String winRate = "";

  private String winPoints = "";
  
  public ListWidget listA;
  
  public ListWidget listB;

  private Button startButton;

  private Component tabBar;

  /**
   * Running y position: starts at the base class's content top, advances past each stacked element
   * and ends below the tab bar, where both lists are placed.
   */
  private int contentY;

  public ChallengeScreen() {
	  
	title = "挑战";
    screenType = 2;
    // The returned array needs at least four entries, since indices 2 and 3 are read.
    String[] stats = GameState.getUserChallenger();
    winRate = stats[2];
    winPoints = stats[3];
    loadChallenges();
    font = Fonts.textFont;
    // Layout stacks vertically with 2-pixel gaps: button (21 high), stats line, tab bar (25 high),
    // then the list.
    contentY = super.contentY;
    contentY += 2;
    String sText = "发起挑战";
    startButton = new Button(sText, Fonts.buttonFont,
        Fonts.buttonFont.stringWidth(sText));

    startButton.focusState = 1;
    // Centres the button within the content width.
    startButton.x = contentX
        + (contentWidth - startButton.width) / 2;
    startButton.y = contentY;
    startButton.height = 21;
    startButton.active=false;
    addComponent(startButton);
    

    contentY += startButton.height;
    contentY += 2;
    TextItem l1 = new TextItem(0, "胜率:"
        +winRate, Fonts.textFont);

    
    TextItem l2 = new TextItem(0, "荣誉点数:"
        +winPoints, Fonts.textFont);
    l1.x = contentX + 6;
    l1.y = contentY;
    // Right-aligns the points label with a 6-pixel margin, mirroring the win-rate label's left
    // margin.
    l2.x = contentX + contentWidth - l2.width -6;
    l2.y = contentY;
    addComponent(l1);
    addComponent(l2);
    
    contentY += l1.height;
    contentY += 2;

    // The tab bar starts with focus; the start button and listA are left inactive below.
    tabBar = createTabBar("竞技场", "查看战果", contentX,
        contentY, contentWidth, 25, 6);
    tabBar.active = true;
    tabBar.show();
    contentY += 25;

    // listA is built from data fetched inline by loadChallenges; listB stays null until tab 1 is
    // first opened.
    buildListA();
    addComponent(listA);
    startButton.active = false;
    listA.active = false;
  }

  private void loadChallenges() {
    // GameState.pageCount and currentPage are read right after the fetch, so they must describe
    // this call.
    entriesA = GameState.getChallengerArenaList(pageA, pageSizeA);
    pageCountA = GameState.pageCount;
    currentPageA = GameState.currentPage;
    pageA = currentPageA;
  }

  /**
   * Only one zone handles keys per frame, checked in the order start button, tab bar, listA,
   * listB; each branch returns so one key cannot move focus twice.
   */
  public void update() {
    super.update();
    
    if (startButton.active) {
      // The start button reads changedKeyCode, while the tab bar and lists read keyCode.
      switch (GameCanvas.changedKeyCode) {
      // Key 6 moves focus down to the tab bar; key 8 fires the button's action.
      case 6:
        startButton.active = false;
        tabBar.active = true;
        return;
      case 8:
        startButton.onAction();
        return;
      }
      return;
    }
    
    if (tabBar.active) {
      tabBar.update();
      switch (GameCanvas.keyCode) {
      // Key 1 moves focus up to the start button.
      case 1:
        startButton.active = true;
        tabBar.active = false;
        return;
      // Key 6 enters whichever list belongs to the selected tab.
      case 6:
        if (tabBar.selectedIndex == 0) {
          startButton.active = false;
          tabBar.active = false;
          listA.active = true;
          listA.show();
          return;
        }
        if (tabBar.selectedIndex == 1) {
          startButton.active = false;
          tabBar.active = false;
          listB.active = true;
          listB.show();
          
          return;
        }
        return;
          
      }
      return;
    }
    
    if (listA != null && listA.active) {
      // Leaving upward only from the first row, or from an empty list, returns to the tab bar; the
      // row's inner highlight and the list selection are cleared so nothing stays highlighted.
      if ((GameCanvas.keyCode == 1)
          && ((listA.selectedIndex == 0) || listA.items.size() == 0)) {
        tabBar.active = true;
        listA.active = false;
        ((TextAreaListItem) listA.currentItem()).content.showSelection = false;
        listA.selectedIndex = -1;
        listA.clearSelection();
        return;
      }
      listA.update();
      return;
    }
    // Same exit rule as listA, applied to the results list.
    if (listB != null && listB.active) {
      if ((GameCanvas.keyCode == 1)
          && ((listB.selectedIndex == 0) || listB.items.size() == 0)) {
        tabBar.active = true;
        listB.active = false;
        ((TextAreaListItem) listB.currentItem()).content.showSelection = false;
        listB.selectedIndex = -1;
        listB.clearSelection();
        return;
      }
      listB.update();
    }
  }

  /**
   * Dispatches by sender: start button, tab bar, listA rows, listB rows.
   */
  public void onCommand(Object sender, int keyCode) {
    super.onCommand(sender, keyCode);
    if (sender == startButton) {
      // The screen change is signalled through pendingValue rather than performed here.
      GameState.instance.pendingValue = 1;
      return;
    }
    
    if (sender == tabBar) {
      // Tab 0 rebuilds listA from the cached entriesA without a new fetch and leaves it inactive,
      // so focus stays on the tab bar.
      if (tabBar.selectedIndex == 0) {
        components.removeElement(listB);
        components.removeElement(listA);
        buildListA();
        components.addElement(listA);
        listA.active = false;
        if (listB != null) {
          listB.active = false;
        }
    
      } else if (tabBar.selectedIndex == 1) {
        
        // The first visit to tab 1 has no data, so it loads in the background; later visits
        // rebuild listB from cached entriesB and clear its selection.
        if(listB==null){
          loadPageB();
        }else{
          components.removeElement(listA);
          components.removeElement(listB);
          buildListB();
          components.addElement(listB);
          if (listA != null) {
            listA.active = false;
          }
          listB.active = false;
          listB.select(-1);
        }
      }
      return;
    }
    else{
      if (sender == listA) {
        // Row state 0 is a challenge row; state 1 is handled as the pager row.
        TextItem activeItem = listA.currentItem();
        switch (activeItem.state) {
        case 0: {
          TextAreaListItem item = (TextAreaListItem) listA.currentItem();
          // Challenge rows precede the pager row, so listA.selectedIndex is also the entriesA
          // index.
          ChallengeInfo challenge = (ChallengeInfo) entriesA.elementAt(listA.selectedIndex);
          
          // Content index 0 is the row's first button and 1 the second, in the order buildListA
          // appended them to items.
          if (item.content.selectedIndex == 0) {
            // type 5 and type 0 both start a battle from the first button; the second button
            // differs between them: view results or delete.
            if(challenge.challengerType==5){
              // The level id is only logged; the battle itself starts through GameState.config.
              GameState.stop();
              
              String levelId = challenge.leaderboardId;
              System.out.println("....................levelId:"+levelId);
              GameState.config.start();
            }else if(challenge.challengerType==0){
                GameState.stop();
                
                String levelId = challenge.leaderboardId;
                System.out.println("....................levelId:"+levelId);
                GameState.config.start();
            }
            return;
          }else if(item.content.selectedIndex == 1){
            System.out.println("...............xiang xi ye............");
            if(challenge.challengerType==5){
              System.out.println("this is  challengerType55555555555555555");
              // The challenge is handed to ScoreScreen through its static field before screen 112
              // is requested.
              ScoreScreen.scores = challenge;
              GameState.instance.pendingValue = 112;
            }else if(challenge.challengerType==0){
              // Deletes on the server, then removes the entry and its row together so entriesA and
              // listA stay index-aligned.
              GameState.deleteChallenger(challenge.id);
              entriesA.removeElementAt(listA.selectedIndex);
              listA.removeCurrent();
              // When the last row of a page is deleted, steps back one page (never below 1),
              // refetches inline and rebuilds. Example: deleting the only row on page 3 reloads
              // page 2; on page 1 it reloads page 1.
              if(entriesA.size()==0){
                // go to prev page
                if (pageA>1) {
                  pageA--;
                }
                loadChallenges();
                components.removeElement(listA);
                buildListA();
                addComponent(listA);
                listA.select(0);
                listA.active = true;
              }
            }
          }
          return;
        }
        case 1: {
          TextAreaListItem item = (TextAreaListItem) activeItem;
          
          if (item.content.selectedIndex != -1) {
            // The focused pager text decides the direction: the previous-page label decrements
            // pageA, any other label increments it.
            TextItem active = (TextItem) item.content.items.elementAt(item.content.selectedIndex);
            if (active.text .equals("上一页") ) {
              System.out.println("...prePage");
              pageA--;
              // The reload runs on ChallengeRefreshThread, and pageA is then replaced by the
              // server's current page.
              loadPageA();

            } else {
              System.out.println("...nextPage");
              pageA++;
              loadPageA();
            }
            return;
          }
        
        }
      }
      }else if(sender == listB){
        
        TextItem activeItem = listB.currentItem();
        
        switch (activeItem.state) {
        // Only type 5 rows have a view button, so pressing any other results row does nothing.
        case 0: {
          listB.currentItem();
          ChallengeInfo challenge = (ChallengeInfo) entriesB.elementAt(listB.selectedIndex);
          if (challenge.challengerType == 5) {
            ScoreScreen.scores = challenge;
            GameState.instance.pendingValue = 112;
          }
          return;
        }
        case 1: {
          TextAreaListItem item = (TextAreaListItem) activeItem;
          
          // Pager row for tab B, with the same previous/next rule as tab A.
          if (item.content.selectedIndex != -1) {
            TextItem active = (TextItem) item.content.items.elementAt(item.content.selectedIndex);
            if (active.text .equals("上一页") ) {
              System.out.println("...prePage");
              pageB--;
              loadPageB();

            } else {
              System.out.println("...nextPage");
              pageB++;
              loadPageB();

            }
            return;
          }
        
        }
          
        
        }
      }
    }
  }

  /**
   * Builds a fresh listA: one TextAreaListItem per challenge with its title and two buttons, then
   * either an empty placeholder or the pager row. The caller must remove any previous listA from
   * components.
   */
  public void buildListA() {
    listA = new ListWidget();
    listA.setWidth(contentWidth);
    listA.wrap = true;
    listA.active = false;
    listA.listener = this;

    for (int i = 0; i < entriesA.size(); i++) {
      ChallengeInfo mr = (ChallengeInfo) entriesA.elementAt(i);

      TextAreaListItem item = new TextAreaListItem();
      item.width = listA.width;
      // Only what is appended to entries.items can be selected, and content.selectedIndex counts
      // within that vector.
      TextBlock entries = new TextBlock();
      entries.itemSpacing = 5;
      entries.lineSpacing = 2;
      entries.padding = 2;
      entries.font = Fonts.textFont;
      entries.showBorder = false;
      // Called before layoutEntry, which takes entries.width as its wrap width.
      item.layoutText(entries);
      Gfx.layoutEntry(entries, mr.title, entries.width, 0);
      
      System.out.println("challenge.challengerUid"+mr.challengerUid);
      System.out.println("GameCommunity.user.UID"+GameState.userProfile.userId);
      
    // The buttons depend on challengerType: 5 offers join/view; 0 offers continue/delete for the
    // challenger's own entries (challengerUid equal to the user id), otherwise accept/decline.
    switch (mr.challengerType){
	  case 5: {
		      TextItem c = new TextItem(5876190, "参加", entries.font);
		      
		      TextItem c2 = new TextItem(5876190, "查看", entries.font);
		      entries.addLabel(c);
		      // Shifts the buttons apart horizontally: 6 pixels for the first, 10 for the second.
		      c.x+=6;
		      entries.addEntry(c2);
		      c2.x += 10;
		      
		      entries.items.addElement(c);
		      entries.items.addElement(c2);
		    break;
		  }
	  case 0:
		  {String ch1;
		  String ch2;
		  // challengerUid and GameState.userProfile must be non-null for this comparison.
		  if(mr.challengerUid.equals(GameState.userProfile.userId)){
			  ch1="继续";
			  ch2="删除";

		  }else{
			  ch1="应战";
			  ch2="拒绝";
		  }
		      TextItem c = new TextItem(5876190, ch1, entries.font);
		      
		      TextItem c2 = new TextItem(5876190, ch2, entries.font);
		      entries.addLabel(c);
		      c.x+=6;
		      entries.addEntry(c2);
		      c2.x += 10;
		      
		      
		      entries.items.addElement(c);
		      entries.items.addElement(c2);
		    break;
		  }
	  }
	  
      // The inner highlight starts hidden, and the first button is preselected so content index 0
      // is current when the row is entered.
      entries.showSelection = false;
      
      entries.select(0);
      item.layoutText(entries);
      listA.addItem(item);
      item.layoutText(entries);
    }

    // An empty page gets a placeholder instead of a pager; its size argument scales with screen
    // width, e.g. 240 / 40 = 6.
    if (entriesA.size() == 0) {
      listA.addItem(Gfx.emptyItem(listA.width,
          (byte) (screenWidth / 40)));
    
    } else {
      Gfx.addPagerRow(listA, screenWidth, pageCountA, currentPageA);
    }
   
    // The list starts at the running contentY, just below the tab bar.
    listA.setBounds(contentX, contentY, contentWidth,
        contentHeight + 25 - contentY);
    
    listA.active = false;
  
  }
  /**
   * Same construction as buildListA for the results tab, with at most one button per row.
   */
  public void buildListB() {
    listB = new ListWidget();
    listB.setWidth(contentWidth);
    listB.wrap = true;
    listB.active = false;
    listB.listener = this;
    for (int i = 0; i < entriesB.size(); i++) {
      ChallengeInfo mr = (ChallengeInfo) entriesB.elementAt(i);
      
      TextAreaListItem item = new TextAreaListItem();
      item.width = listA.width;
      TextBlock entries = new TextBlock();
      entries.itemSpacing = 5;
      entries.lineSpacing = 2;
      entries.padding = 2;
      entries.font = Fonts.textFont;
      entries.showBorder = false;
      item.layoutText(entries);
      Gfx.layoutEntry(entries, mr.title, entries.width, 0);
      
      // Only finished results (type 5) get a view button; other rows have no focusable element.
      if(mr.challengerType==5){
        TextItem c2 = new TextItem(5876190, "查看", entries.font);
        
        c2.x += 6;
        entries.addLabel(c2);
        
        entries.items.addElement(c2);
      }
      
      entries.showSelection = false;
      
      entries.select(0);
      item.layoutText(entries);
      listB.addItem(item);
      item.layoutText(entries);
      listB.listener = this;
    }
    
    if (entriesB.size() == 0) {
      listB.addItem(Gfx.emptyItem(listB.width,
          (byte) (screenWidth / 40)));
      
    } else {
      Gfx.addPagerRow(listB, screenWidth, pageCountB, currentPageB);
    }
    
    listB.setBounds(contentX, contentY, contentWidth,
        contentHeight + 25 - contentY);
    listB.active = false;
    
  }

  /**
   * ChallengeRefreshThread refetches, rebuilds listA and hides the indicator once done.
   */
  private void loadPageA() {
    GameState.showLoading();
    new ChallengeRefreshThread(this).start();
  }
  /**
   * RemoveAndStartThread runs the tab B load after the loading indicator is shown.
   */
  private void loadPageB() {
    GameState.showLoading();
    new RemoveAndStartThread(this).start();
  }

  /**
   * Back leads to screen 0.
   */
  public void onBack() {
    GameState.instance.pendingValue = 0;
  }

  /**
   * Static entry point ChallengeRefreshThread uses to run the private loadChallenges.
   */
  static void refreshChallenges(ChallengeScreen screen) {
    screen.loadChallenges();
  }
  /**
   * Fetches one page of results and records the page counts that buildListB's pager row uses.
   */
  static void loadChallengesB(ChallengeScreen screen) {
    screen.entriesB = GameState.getChallengerResultList(screen.pageB, screen.pageSizeB);
    screen.pageCountB = GameState.pageCount;
    screen.currentPageB = GameState.currentPage;
    // As in tab A, the next page number is taken from what the server reports in currentPage.
    screen.pageB = screen.currentPageB;
  }
}
