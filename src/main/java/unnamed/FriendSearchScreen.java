/*
 * Shows one page of player search results, each row with add-friend and view buttons, followed by
 * a pager row. setSearch stores the query in static fields and must run before construction,
 * because the constructor fetches with it inline. Page changes show the loading indicator and hand
 * off to RemoveFriendThread, while reloadResults and rebuildList expose the private load and build
 * steps as static calls.
 */
package unnamed;

import java.util.Vector;

import game.core.GameCanvas;

public final class FriendSearchScreen extends BaseScreen {
  public ListWidget list;
  private Vector results;

  /**
   * Requested page, replaced by the server's current page after each load.
   */
  private int page = 1;
  
  private int pageSize = 10;

  private int pageCount, currentPage;

  private static String searchName;
  
  private static String searchKey;
  
  public static void setSearch(String name, String key){
    searchName = name;
    searchKey = key;
  }
  
  public FriendSearchScreen(){
    screenType = 2;
    title = "搜索结果";
    loadResults();
    buildList();
    addComponent(list);
    list.active = true;
    list.select(0);

  }

  private void buildList() {
    list = new ListWidget();
    list.setWidth(screenWidth);
    list.wrap = true;
    list.setBounds(contentX, contentY, contentWidth, contentHeight);

    for (int i = 0; i < results.size(); i++) {
      UserProfile mr = (UserProfile) results.elementAt(i);

      TextAreaListItem item = new TextAreaListItem();
      item.width = list.width;
      TextBlock entries = new TextBlock();
      entries.itemSpacing = 5;
      entries.lineSpacing = 2;
      entries.padding = 2;
      entries.showBorder = false;
      entries.font = Fonts.textFont;
      item.layoutText(entries);
      

      // Row layout: name, then location at half the list width, then the add-friend button and the
      // view button, the latter also at half width.
      entries.addLabel(mr.name, 0);
      TextItem c = new TextItem(0, mr.province+mr.city, entries.font);
      entries.addEntry(c);
      c.x = list.width /2;
      
      // addLabel returns the label it creates; appending it to items makes it focusable, so
      // content index 0 is add friend and 1 is view.
      entries.items.addElement(entries.addLabel("添加好友", 5876190));
      
      c = new TextItem(5876190, "查看", entries.font);
      entries.addEntry(c);
      c.x = list.width /2;

      entries.items.addElement(entries.children.lastElement());
      entries.showSelection = false;
      entries.select(0);
      item.layoutText(entries);
      list.addItem(item);
      item.layoutText(entries);
    }

    // Empty results show a placeholder and return early, so no pager row is added.
    if (results.size() == 0) {
      list.addItem(Gfx.emptyItem(list.width,
          (byte) (screenWidth / 40)));
      return;
    }
    Gfx.addPagerRow(list, screenWidth, this.pageCount, this.currentPage);

  }
  

  private void loadPage() {
    GameState.showLoading();
    new RemoveFriendThread(this).start();
  }
  
  private void loadResults(){
    results = GameState.findPlayers(searchName, searchKey, page,pageSize);
    pageCount = GameState.pageCount;
    currentPage = GameState.currentPage;
    // page is overwritten with GameState.currentPage after every load, so the next request depends
    // on what the server reports.
    page = currentPage;
  }


  public void update() {
    super.update();
    if (list.active) {
      switch (GameCanvas.changedKeyCode) {
      // Key 1 on the first row wraps focus to the last row instead of leaving the list.
      case 1:
        if (list.selectedIndex == 0) {
          list.select(list.items.size() - 1);
          return;
        }
        break;
      }
    }
    // The list is forced active every frame, since it is the screen's only focus zone.
    list.active = true;
    list.update();
  }

  
  public void onCommand(Object sender, int keyCode) {
    super.onCommand(sender, keyCode);
    if(sender==list){
      TextItem activeItem = list.currentItem();
      switch (activeItem.state) {
      case 0: {
        TextAreaListItem item = (TextAreaListItem) list.currentItem();
        if (item.content.selectedIndex == 0) {
          // list.cursor indexes results directly, so result rows must come before any paging item
          // added by Gfx.addPagerRow.
          GameState.addFriend(((UserProfile)results.elementAt(list.selectedIndex)).userId);
        }else{
          // The chosen profile and a title reach TaProfileScreen through its static fields before
          // screen 111 is requested.
          TaProfileScreen.player=(UserProfile)results.elementAt(list.selectedIndex);
          TaProfileScreen.currentTitle = "好友搜索结果";
          GameState.instance.pendingValue = 111;
        }
        return;
      }
      case 1: {
        TextAreaListItem item = (TextAreaListItem) activeItem;
        
        if (item.content.selectedIndex != -1) {
          TextItem active = (TextItem) item.content.items.elementAt(item.content.selectedIndex);
          // The previous-page label decrements page; any other pager label increments it.
          if (active.text .equals("上一页") ) {
            page--;

            loadPage();

          } else {
            page++;

            loadPage();
          }
          return;
        }
      
      }
    }
    }
  }

  /**
   * Back leads to screen 52.
   */
  public void onBack() {
    GameState.instance.pendingValue = 52;
  }
  

  static void reloadResults(FriendSearchScreen screen) {
    screen.loadResults();
  }
  
  static void rebuildList(FriendSearchScreen screen) {
    screen.buildList();
  }
}
