/*
 * Builds the challenge-start form in the constructor, then routes input through update (row-to-row
 * focus) and onCommand (item presses). Which focus indices exist depends on
 * GameState.isGameLeaderboard: with it, six items (two duration arrows, two level arrows, confirm,
 * cancel); without it, four. Confirm shows the loading indicator and hands off to LevelFetchThread
 * or StartLevelThread. Cancel and back both set pendingValue to the static nextScreen, which is 0
 * unless set.
 */
package unnamed;

import java.util.Vector;

import game.core.GameCanvas;

/**
 * Screen for starting a challenge: pick a duration and, when logged in, a level, then confirm or
 * cancel. Focus indices map to the order elements are added to form.items.
 */
public final class ChallengeStartScreen extends BaseScreen {
  /**
   * Duration choices in hours, shown as text; durationIndex stays within 0..3.
   */
  private final String[] durations = { 
      "6", "12", "24", "48" };
  private int durationIndex = 0;
  public int levelIndex = 0;
  private int step = 1;
  /**
   * Static target screen for cancel and back, shared across instances.
   */
  public static int nextScreen;
  
  /**
   * Level list shared across instances: fetched only when still null and in leaderboard mode.
   */
  public static Vector challenges;

  /**
   * Time of the last accepted confirm press in milliseconds, used for the one-second debounce.
   */
  private long lastActionTime = 0; 
  public ChallengeStartScreen() {
    title = "发起挑战";
    screenType = 2;
    levelIndex = 0;
    if (challenges == null && GameState.isGameLeaderboard) {
      challenges = GameState.getGameLevels();

      System.out.println("++++++======="+challenges.size());
    }
    form = new TextBlock();
    form.setBounds(contentX, contentY, contentWidth, contentHeight);
    form.scrollable = false;
    form.padding = 6;
    form.lineSpacing = 8;
    font = Fonts.textFont;
   
    // Four fifths of the form width; the duration field gets a quarter of that. Example: width 200
    // gives 160, so the field is 40 wide.
    int usableWidth = (form.width << 2) / 5;
    TextItem lb = new TextItem(0, "持续时间：", Fonts.textFont);
    form.addLabel(lb);
    // Each arrow is appended to form.items right after it is created so it can take focus; the
    // value buttons are never added to items, so they cannot.
    form.addText("＜", 5876190, Fonts.textFont);
    form.items.addElement(form.children.lastElement());
    durationButton = new TextButton(null, font,
        usableWidth >> 2);
    durationButton.text = durations[durationIndex];
    form.addEntry(durationButton);
    form.addArrow("＞", Fonts.textFont);
    form.items.addElement(form.children.lastElement());
    form.addText("小时", 0, Fonts.textFont);
    if (GameState.isGameLeaderboard) {
      lb = new TextItem(0, "选择关卡：", Fonts.textFont);
      form.addLabel(lb);
      form.addText("＜", 5876190, Fonts.textFont);
      form.items.addElement(form.children.lastElement());
      System.out.println("+++++++++++"+currentLevelId);
      // Picks the last level whose appChannel equals currentLevelId, otherwise keeps index 0;
      // currentLevelId must be non-null and challenges non-empty here.
      for(int i=0; i<challenges.size(); i++){
        if(currentLevelId.equals(((AppInfo)challenges.elementAt(i)).appChannel)){
          levelIndex=i;
        }
      }
      String level = ((AppInfo)challenges.elementAt(levelIndex)).appName;
      levelButton = new TextButton(null, Fonts.textFont,
          Fonts.textFont.stringWidth(level));
      levelButton.setWidth(Fonts.textFont.stringWidth(level));
      levelButton.text = level;
      form.addEntry(levelButton);
      form.addArrow("＞", Fonts.textFont);
      form.items.addElement(form.children.lastElement());
    }
    // Confirm and cancel come last, so their indices are 4 and 5 in leaderboard mode and 2 and 3
    // otherwise.
    lb = new TextItem(5876190, "确定", form.font);
    form.addLabel(lb);
    form.items.addElement(form.children.lastElement());
    lb = new TextItem(5876190, "取消", form.font);
    form.addEntry(lb);
    lb.x += 10;
    form.items.addElement(form.children.lastElement());

    addComponent(form);
    
    // Focus starts on the duration decrease arrow.
    form.select(0);

    addComponent(form);
    form.showSelection = true;
  }

  public void onCommand(Object sender, int keyCode) {
    super.onCommand(sender, keyCode);
    if(GameState.isGameLeaderboard){
      if (sender == form) {
        // Arrow presses step the index and refresh the button text, and are ignored at either end.
        // Example: at index 3 ("48") a right press gives i = 4, which fails the bound.
        if (form.selectedIndex == 0) {
          int i = durationIndex - 1;
          if (i >= 0) {
            durationIndex = i;
            durationButton.text = durations[durationIndex];
            return;
          }
        } else if (form.selectedIndex == 1) {
          int i = durationIndex + 1;
          if (i <= durations.length - 1) {
            durationIndex = i;
            durationButton.text = durations[durationIndex];
            return;
          }
        } else if (form.selectedIndex == 2) {
          // Level arrows clamp the same way, to 0..challenges.size()-1.
          int i = levelIndex - 1;
          if (i >= 0) {
            levelIndex = i;
            levelButton.text = ((AppInfo)challenges.elementAt(levelIndex)).appName;
            return;
          }
        } else if (form.selectedIndex == 3) {
          int i = levelIndex + 1;
          if (i <= challenges.size() - 1) {
            levelIndex = i;
            levelButton.text = ((AppInfo)challenges.elementAt(levelIndex)).appName;
             return;
          }
        } else if (form.selectedIndex == 4) {    
          // ignore repeated presses within one second
          if(System.currentTimeMillis() - lastActionTime < 1000){
            return;
          }
          // Only accepted presses update the stamp, so the window counts from the last fetch
          // started. Example: presses at 5000 and 5600 ms start one fetch; a press at 6100 ms
          // starts another.
          lastActionTime = System.currentTimeMillis();
          
          GameState.showLoading();
          new LevelFetchThread(this).start();
          return;
        } else if (form.selectedIndex == 5) {
          GameState.instance.pendingValue = nextScreen;
          return;
        }
      }
    }else{
      // Without levels, indices 2 and 3 are confirm and cancel.
      if (sender == form) {
        if (form.selectedIndex == 0) {
          int i = durationIndex - 1;
          if (i >= 0) {
            durationIndex = i;
            durationButton.text = durations[durationIndex];
            return;
          }
        } else if (form.selectedIndex == 1) {
          int i = durationIndex + 1;
          if (i <= durations.length - 1) {
            durationIndex = i;
            durationButton.text = durations[durationIndex];
            return;
          }
        } else if (form.selectedIndex == 2) {
          
          if(System.currentTimeMillis() - lastActionTime < 1000){
            return;
          }
          lastActionTime = System.currentTimeMillis();
          GameState.showLoading();
          new StartLevelThread(this).start();
        } else if (form.selectedIndex == 3) {
          GameState.instance.pendingValue = nextScreen;
        }
      }
    }
  }

  public TextButton durationButton;
  private TextButton levelButton;
  private TextBlock form;

  /**
   * Up and down move focus between rows (key 6 down, key 1 up); without the level row, 2 and 3
   * are the last row. Left and right within a row are handled by form.update().
   */
  public void update() {
    super.update();
    
    // Indices 0-1 are the duration row, 2-3 the level row (or the confirm row without levels) and
    // 4-5 the confirm row; up and down jump to the first item of the target row. Without levels
    // indices stop at 3, so the last branch never matches.
    if((form.selectedIndex <= 1) && (GameCanvas.keyCode == 6)){
      form.select(2);
    }else if((form.selectedIndex > 1 && form.selectedIndex <= 3) && GameCanvas.keyCode == 1){
      form.select(0);
    }else if(GameState.isGameLeaderboard && (form.selectedIndex > 1 && form.selectedIndex <= 3) && GameCanvas.keyCode == 6){
      form.select(4);
    }else if((form.selectedIndex > 3 && form.selectedIndex <= 5) && GameCanvas.keyCode == 1){
      form.select(2);
    }

    form.update();
   }

  public void show() {
    super.show();
  }

  public void hide() {
    super.hide();
  }

  public void onBack() {
    GameState.instance.pendingValue = nextScreen;
  }

  /**
   * Static accessor for the private step field.
   */
  static int getStep(ChallengeStartScreen screen) {
    return screen.step;
  }
  
  /**
   * Must be set before construction in leaderboard mode, because the constructor compares it with
   * each level's appChannel.
   */
  public static String currentLevelId;
  public static String rivalId;
  
  /**
   * Puts a command with view and back labels into GameState.components[1] that targets the given
   * text; the screen argument is not used.
   */
  static void showDialog(ChallengeStartScreen screen, String text) {
      String target = text;
      ConfirmDialog command;
      (command = new ViewChallengesCommand()).leftLabel = "查看";
      command.rightLabel = "返回";
      command.setMessage(target);
      GameState.components[1] = command;
  }
  
}
