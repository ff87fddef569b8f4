/*
 * Runs the front-end menus as a state machine keyed by the byte field state. The host calls
 * keyPressed() for input, paint() once per frame and update() for a wrapping tick counter.
 * keyPressed() only changes state, cursors and shared settings such as GameCanvas.volumeLevel and
 * game.speedLevel, while paint() both draws the current state and advances its timers, so the
 * attract countdown, the blinking prompts and the menu slide all run at the paint rate. When
 * game.startPhase is 0, play begins in state 7, and the splash must reach loadStage 3 before
 * loadAssets() fills the images that states 0, 1, 2, 4 and 6 draw; otherwise they load in the
 * constructor. Starting play is handed to game.setActive().
 */
package unnamed;

import java.io.IOException;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Menu front end driven by the byte in state. keyPressed() handles a key for the current state,
 * paint() paints one frame and advances that state's timers, and update() only advances tick.
 * The states used are 0 (title/attract), 1 (main menu), 2 (settings), 4 (help), 5 (post-demo
 * prompt), 6 (overwrite confirm), 7 (first-run splash), 8 (exit prompt), 9 (about) and 10 (network
 * required).
 */
public final class GameMenu implements Listener {
    /**
     * Engine that supplies drawing helpers, saved-game flags, speedLevel and setActive(); it is
     * set only by the one-argument constructor.
     */
    private GameCanvas game;
    /**
     * Splash and exit-prompt helper; states 5, 7 and 8 and the exit menu item call into it, and
     * the no-argument constructor leaves it null.
     */
    SplashScreen scene;
    /**
     * Three slots filled by game.loadFrames(); only slot 0 is drawn here, as the background of
     * states 0, 1, 2, 4 and 6.
     */
    private javax.microedition.lcdui.Image[] logoImages;
    /**
     * Frames cut from the second letter sheet, with every slot from index 5 on cleared after
     * loading.
     */
    private javax.microedition.lcdui.Image[] letterImages;
    /**
     * Main-menu layers: 1 is the centre panel revealed through a clip, 2 and 3 slide up and down,
     * 0 marks the selected row, 4 is redrawn inside that row, and 5 to 7 are the arrow frames.
     */
    private javax.microedition.lcdui.Image[] menuImages;
    private javax.microedition.lcdui.Image popMenuImage;
    /**
     * Main-menu row 0 to 8; in paint() the marker centre is height/2 - 90 + 22 * selectedItem, so
     * on a 320-pixel screen row 0 sits at y 70 and row 8 at y 246.
     */
    int selectedItem;
    /**
     * Frames painted in state 0; it is cleared when it reaches 400 or when the star key starts
     * play.
     */
    private int introTimer;
    /**
     * Changed only by update(), which wraps it from 199999 back to 0.
     */
    private int tick;
    private int screenWidth;
    private int screenHeight;
    byte state;
    /**
     * Settings row: 0 is volume and 1 is speed, and up and down wrap between the two.
     */
    private byte subCursor;
    /**
     * One-based help page from 1 to 5, so it indexes helpTexts at helpPage - 1.
     */
    private byte helpPage;
    private boolean ready;
    /**
     * Frames spent in state 5 while demoMode is set; it is reset once it passes 40.
     */
    private int exitTimer;
    /**
     * Splash sub-step of state 7: 0 waits for a sound choice, 1 waits for the animation, 2 waits
     * for a final key, and 3 loads the menu.
     */
    byte loadStage;
    /**
     * Overwrite-confirm choice, 0 for yes and 1 for no; it defaults to 1 so that no is highlighted
     * first.
     */
    private int confirmIndex;
    /**
     * Flips every 8 frames so that prompts are shown for 8 frames and then hidden for 8.
     */
    private boolean blinkOn;
    private javax.microedition.lcdui.Image titleImage;
    /**
     * Arrow animation step 0 to 2, added to 5 to pick the menuImages slot.
     */
    private int arrowFrame;
    /**
     * True while the main menu opens; keyPressed() ignores state 1 keys until paint() clears it.
     */
    private boolean sliding;
    /**
     * Slide step 0 to 20; paint() uses it to size the centre clip and move the outer panels.
     */
    private int slideOffset;
    /**
     * One label per volume level 0 to 4, so the array length must match the clamp in keyPressed().
     */
    private String[] volumeLabels;
    /**
     * One label per speed level 0 to 2.
     */
    private String[] speedLabels;
    /**
     * Entries 0 to 2 are the message lines, and 3 and 4 are the yes and no options, indexed as
     * confirmIndex + 3.
     */
    private String[] confirmTexts;
    /**
     * Entry 1 is the back label, whose width right-aligns the back text in states 2 and 4.
     */
    private String[] menuLabels;
    /**
     * Five help pages of up to seven lines each, picked by helpPage.
     */
    private String[][] helpTexts;
    /**
     * Loaded lazily by paint() in state 9 and set back to null when that screen is left.
     */
    private javax.microedition.lcdui.Image aboutImage;

    /**
     * Sets the same defaults as the engine constructor but leaves game and scene null and loads no
     * images.
     */
    public GameMenu() {
        this.scene = null;
        this.menuImages = new javax.microedition.lcdui.Image[8];
        String[] mainMenuLabels = new String[]{"开始游戏", "继续游戏", "游戏设置", "积分排行", "游戏帮助", "游戏关于", "退出游戏"};
        this.screenWidth = 240;
        this.screenHeight = 320;
        this.state = 0;
        this.subCursor = 0;
        this.helpPage = 1;
        this.ready = false;
        this.exitTimer = 0;
        this.loadStage = 0;
        this.confirmIndex = 1;
        byte[] frameSteps = new byte[]{4, 6, 10, 13, 16, 20, 23, 26, 27, 32, 35, 37};
        byte[] startSteps = new byte[]{1, 7, 12, 17, 23, 28};
        byte[] endSteps = new byte[]{8, 14, 19, 25, 30, 36};
        byte[] flipFlags = new byte[]{0, 0, 1, 1, 0, 1};
        short[] starArr = new short[]{121, 8, 148, 30, 163, 55};
        short[] pointsArr = new short[]{305, 289, 304, 318, 289, 316};
        short[] pointsArr2 = new short[]{17, 104, 48, 138, 67, 162};
        short[] pointsArr3 = new short[]{97, 97, 104, 102, 96, 100};
        this.blinkOn = false;
        this.arrowFrame = 0;
        this.sliding = true;
        String[] soundLabels = new String[]{"声音  音乐", "声音  音效"};
        this.volumeLabels = new String[]{"音量         ", "音量         ", "音量         ", "音量         ", "音量         "};
        this.speedLabels = new String[]{"速度   慢", "速度   中", "速度   快"};
        this.confirmTexts = new String[]{"重新开始将", "丢失已有存", "档,确定吗?", "1:是", "2:否"};
        this.menuLabels = new String[]{"帮 助", "返回"};
        this.helpTexts = new String[][]{{"2,4,6,8键和", "上左右下键：", "控制角色移动.", "5键,确认键:炸弹", "左软键:菜单", "右软键:暂停,返回", ""}, {"道具E-能量补充:为战士", "补充能量。", "道具C-普通武器的更换。", "道具P-加强普通武器威力。", "道具B-获得炸弹，但最多", "可携带5枚。", "道具SP-随机获得特殊武器:"}, {"火焰喷射器或粒子喷射器。", "火焰喷射器:喷射火焰的", "超强武器，但在狭小的", "地方无法发挥威力。", "粒子喷射器:巨大的粒子弹", "环绕旋转，同时向前方抛", "射粒子弹，杀伤力巨大。"}, {"本游戏具有互", "动功能，使用", "互动功能将会", "产生流量，流"}, {"量资费按中国", "移动流量资费", "标准收取。"}};
        String[] aboutTitles = new String[]{"关 于", "返回"};
        String[][] aboutTexts = new String[][]{{"游戏名称：", "异域战将II", "(街机正版)", "版权提供：", "示范数码娱乐", "（样例）工作室", "国内授权："}, {"样例代理咨询", "事务所", "客服电话：", "000-000-0000", "邮箱：", "service@pu", "blisher.example"}, {"中国大陆地区由", "示范发行商", "（DEMO PUB）", "发行", "", "", ""}};
    }

    /**
     * Chooses between two starts by game.startPhase: the first shows the sound-choice splash
     * before anything else loads, and the other loads the menu at once.
     */
    GameMenu(final GameCanvas gameEngine) {
        this.scene = null;
        this.menuImages = new javax.microedition.lcdui.Image[8];
        String[] mainMenuLabels = new String[]{"开始游戏", "继续游戏", "游戏设置", "积分排行", "游戏帮助", "游戏关于", "退出游戏"};
        this.screenWidth = 240;
        this.screenHeight = 320;
        this.state = 0;
        this.subCursor = 0;
        this.helpPage = 1;
        this.ready = false;
        this.exitTimer = 0;
        this.loadStage = 0;
        this.confirmIndex = 1;
        byte[] frameSteps = new byte[]{4, 6, 10, 13, 16, 20, 23, 26, 27, 32, 35, 37};
        byte[] startSteps = new byte[]{1, 7, 12, 17, 23, 28};
        byte[] endSteps = new byte[]{8, 14, 19, 25, 30, 36};
        byte[] flipFlags = new byte[]{0, 0, 1, 1, 0, 1};
        short[] starArr = new short[]{121, 8, 148, 30, 163, 55};
        short[] pointsArr = new short[]{305, 289, 304, 318, 289, 316};
        short[] pointsArr2 = new short[]{17, 104, 48, 138, 67, 162};
        short[] pointsArr3 = new short[]{97, 97, 104, 102, 96, 100};
        this.blinkOn = false;
        this.arrowFrame = 0;
        this.sliding = true;
        String[] soundLabels = new String[]{"声音  音乐", "声音  音效"};
        this.volumeLabels = new String[]{"音量         ", "音量         ", "音量         ", "音量         ", "音量         "};
        this.speedLabels = new String[]{"速度   慢", "速度   中", "速度   快"};
        this.confirmTexts = new String[]{"重新开始将", "丢失已有存", "档,确定吗?", "1:是", "2:否"};
        this.menuLabels = new String[]{"帮 助", "返回"};
        this.helpTexts = new String[][]{{"2,4,6,8键和", "上左右下键：", "控制角色移动.", "5键,确认键:炸弹", "左软键:菜单", "右软键:暂停,返回", ""}, {"道具E-能量补充:为战士", "补充能量。", "道具C-普通武器的更换。", "道具P-加强普通武器威力。", "道具B-获得炸弹，但最多", "可携带5枚。", "道具SP-随机获得特殊武器:"}, {"火焰喷射器或粒子喷射器。", "火焰喷射器:喷射火焰的", "超强武器，但在狭小的", "地方无法发挥威力。", "粒子喷射器:巨大的粒子弹", "环绕旋转，同时向前方抛", "射粒子弹，杀伤力巨大。"}, {"本游戏具有互", "动功能，使用", "互动功能将会", "产生流量，流"}, {"量资费按中国", "移动流量资费", "标准收取。"}};
        String[] aboutTitles = new String[]{"关 于", "返回"};
        String[][] aboutTexts = new String[][]{{"游戏名称：", "异域战将II", "(街机正版)", "版权提供：", "示范数码娱乐", "（样例）工作室", "国内授权："}, {"样例代理咨询", "事务所", "客服电话：", "000-000-0000", "邮箱：", "service@pu", "blisher.example"}, {"中国大陆地区由", "示范发行商", "（DEMO PUB）", "发行", "", "", ""}};
        // The engine is stored before startPhase is read, and loadAssets() needs it for its
        // loaders.
        this.game = gameEngine;
        // On a first start, only the splash buttons and title image load now; loadAssets() waits
        // until state 7 reaches loadStage 3.
        if (this.game.startPhase == 0) {
            this.scene = new SplashScreen(GameCanvas.instance, GameCanvas.width, GameCanvas.height);
            this.scene.loadButtons();
            try {
                // A failed load is ignored, leaving titleImage null.
                this.titleImage = javax.microedition.lcdui.Image.createImage("/Img/dyfox/title.png");
            } catch (IOException ex) {
            }
            this.state = 7;
        } else {
            // loadAssets() also sets state to 0, so this path opens on the title screen.
            this.loadAssets();
            this.scene = new SplashScreen(GameCanvas.instance, GameCanvas.width, GameCanvas.height);
        }
    }

    /**
     * Loads every image the menu screens draw, then resets the title state and countdown. It runs
     * from the constructor or from paint() in state 7, and because it sets state to 0, paint()
     * calls it only once.
     */
    private void loadAssets() {
        this.logoImages = new javax.microedition.lcdui.Image[3];
        try {
            this.titleImage = javax.microedition.lcdui.Image.createImage("/Img/dyfox/title.png");
        } catch (IOException ex) {
        }
        // Fills logoImages through the engine's frame loader.
        this.game.loadFrames(this.logoImages, 0, "logo", 0, 2, "Img/title/");
        // The sprite sheet holds one file at a time, so letterImages keeps the frames of the
        // second sheet, which are taken before release() is called.
        this.game.spriteSheet.load("Img/title/letter0.epg");
        this.game.spriteSheet.getFramesByColumn();
        this.game.spriteSheet.load("Img/title/letter1.epg");
        this.letterImages = this.game.spriteSheet.getFramesByColumn();
        // Clears every slot from index 5 on; if the sheet yields five frames or fewer, nothing
        // changes.
        for (int i = 5; i < this.letterImages.length; ++i) {
            this.letterImages[i] = null;
        }
        this.game.spriteSheet.release();
        // Puts the menu on the title screen and restarts the 400-frame attract countdown.
        this.state = 0;
        this.introTimer = 0;
        GameCanvas.loadScores();

        // Load our menu images from files
        for (int i = 0; i < menuImages.length; i++) {
            try {
                menuImages[i] = javax.microedition.lcdui.Image.createImage("/Img/dyfox/menu" + i + ".png");
            } catch (IOException ex) {

            }
        }

        this.popMenuImage = GameCanvas.loadImage("dyfox/PopMenu_0");
    }

    /**
     * Handles one key for the current state only, so a key never acts in two states in the same
     * call. 56 and 50 are the 8 and 2 key codes, 54 and 52 are 6 and 4, 53 is 5, and 49 is 1.
     */
    public final void keyPressed(final int keyCode) {
        switch (this.state) {
            case 0: {
                // This key enters the main menu and marks play as not a demo.
                if (keyCode == -5) {
                    GameCanvas.demoMode = false;
                    this.state = 1;
                    break;
                }
                // 42 is the star key code; it starts play in demo mode and restarts the countdown.
                if (keyCode == 42) {
                    this.introTimer = 0;
                    GameCanvas.demoMode = true;
                    this.game.setActive(true);
                }
                break;
            }
            case 1: {
                // Keys are ignored until the opening slide ends, which takes 20 painted frames in
                // paint(). The cursor cannot move while the layout is still animating.
                if (this.sliding) {
                    break;
                }
                switch (keyCode) {
                    case -2:
                    case 56: {
                        // Moving down wraps 8 to 0. With no save, moving down from 0 gives 1,
                        // which is bumped to 2.
                        ++this.selectedItem;
                        if (this.selectedItem > 8) {
                            this.selectedItem = 0;
                        }
                        // the continue entry is skipped while there is no save
                        if (!this.game.hasSave && this.selectedItem == 1) {
                            ++this.selectedItem;
                            break;
                        }
                        break;
                    }
                    case -1:
                    case 50: {
                        // Moving up from 2 without a save gives 1, which drops to 0, and moving up
                        // from 0 wraps to 8.
                        --this.selectedItem;
                        if (this.selectedItem < 0) {
                            this.selectedItem = 8;
                        }
                        if (!this.game.hasSave && this.selectedItem == 1) {
                            --this.selectedItem;
                            break;
                        }
                        break;
                    }
                    case -5:
                    case 53: {
                        switch (this.selectedItem) {
                            // With a save present, starting a new game goes through the confirm
                            // screen in state 6 first.
                            case 0: { // 开始游戏
                                if (this.game.hasSave) {
                                    this.state = 6;
                                    break;
                                }
                                this.game.setActive(true);
                                break;
                            }
                            case 1: { // 继续游戏
                                // Saved settings and coins load before play resumes; this path
                                // passes false to setActive(), while new-game paths pass true.
                                this.game.loadSettings();
                                GameCanvas.loadCoins();
                                this.game.setActive(false);
                                break;
                            }
                            case 2: {
                                // This only clears a flag on the scene's canvas and leaves the
                                // menu state unchanged.
                                this.scene.canvas.exitHandled = false;
                                break;
                            }
                            case 3: {
                                // Rows 3 and 4 both need Connectivity; without it, state 10 shows
                                // the go-online prompt.
                                if (!Connectivity.isAvailable()) {
                                    this.state = 10;
                                } else {
                                    Connectivity.openUrl(GameCanvas.instance.pendingUrl);
                                }
                                break;
                            }
                            case 4: {
                                if (!Connectivity.isAvailable()) {
                                    this.state = 10;
                                } else {
                                    this.game.onlineScreen.show();
                                }
                                break;
                            }
                            case 5: { // 游戏设置
                                // Sound is stopped on entering state 2, and the settings back key
                                // restarts music 0.
                                this.state = 2;
                                GameCanvas.soundManager.stopAll();
                                break;
                            }
                            case 6: { // 游戏帮助
                                this.state = 4;
                                break;
                            }
                            case 7: { // 游戏关于
                                this.state = 9;
                                break;
                            }
                            case 8: { // 退出游戏
                                // Prepares the exit prompt: stage 0, the exit image, and four
                                // buttons loaded under the names 00 to 03. state 8 then routes
                                // keys and painting to the scene.
                                SplashScreen scene2 = this.scene;
                                scene2.stage = 0;
                                (scene2).exitImage = SplashScreen.loadImage("exit");
                                (scene2).exitButtons = new javax.microedition.lcdui.Image[4];
                                for (int i = 0; i < 4; ++i) {
                                    (scene2).exitButtons[i] = SplashScreen.loadImage(new StringBuffer("0").append(i).toString());
                                }
                                this.state = 8;
                                break;
                            }
                        }
                        break;
                    }
                }
                break;
            }

            case 2: {
                switch (keyCode) {
                    case -2:
                    case 56: {
                        // The settings cursor wraps 0 to 1 and back, because only two rows are
                        // drawn.
                        ++this.subCursor;
                        if (this.subCursor > 1) {
                            this.subCursor = 0;
                            break;
                        }
                        break;
                    }

                    case -1:
                    case 50: {
                        --this.subCursor;
                        if (this.subCursor < 0) {
                            this.subCursor = 1;
                            break;
                        }
                        break;
                    }

                    case -4:
                    case 54: {
                        if (this.subCursor == 0) {
                            // Volume is clamped to 0 to 4, which matches the five volumeLabels
                            // entries and the four bars paint() fills.
                            ++GameCanvas.volumeLevel;
                            if (GameCanvas.volumeLevel > 4) {
                                GameCanvas.volumeLevel = 4;
                                break;
                            }
                            break;
                        } else if (this.subCursor == 1) {
                            // Speed is clamped to 0 to 2, which matches speedLabels.
                            ++this.game.speedLevel;
                            if (this.game.speedLevel > 2) {
                                this.game.speedLevel = 2;
                                break;
                            }
                            break;
                        } else {
                            if (this.subCursor == 2) {
                                GameCanvas.flagToggle ^= 0x1;
                                break;
                            }
                            break;
                        }
                    }

                    case -3:
                    case 52: {
                        if (this.subCursor == 0) {
                            // Lowering a value clamps at 0, so pressing again at 0 changes
                            // nothing.
                            --GameCanvas.volumeLevel;
                            if (GameCanvas.volumeLevel < 0) {
                                GameCanvas.volumeLevel = 0;
                                break;
                            }
                            break;
                        } else if (this.subCursor == 1) {
                            --this.game.speedLevel;
                            if (this.game.speedLevel < 0) {
                                this.game.speedLevel = 0;
                                break;
                            }
                            break;
                        } else {
                            if (this.subCursor == 2) {
                                GameCanvas.flagToggle ^= 0x1;
                            }
                            break;
                        }
                    }
                    // Leaving settings stops all sound, restarts music 0 and calls resetSlide(),
                    // so the main menu opens again.
                    case -7: {
                        GameCanvas.soundManager.stopAll();
                        this.subCursor = 0;
                        this.state = 1;
                        GameCanvas.soundManager.playMusic(0);
                        this.resetSlide();
                        break;
                    }
                }
                break;
            }

            case 4: {
                switch (keyCode) {
                    // The help page resets to 1, so the next visit starts on the first page.
                    case -7: {
                        this.state = 1;
                        this.helpPage = 1;
                        this.resetSlide();
                        break;
                    }
                    case -3:
                    case 52: {
                        // Pages wrap both ways: 1 goes back to 5, and 5 goes forward to 1.
                        --this.helpPage;
                        if (this.helpPage <= 0) {
                            this.helpPage = 5;
                            break;
                        }
                        break;
                    }
                    case -4:
                    case 54: {
                        ++this.helpPage;
                        if (this.helpPage > 5) {
                            this.helpPage = 1;
                            break;
                        }
                        break;
                    }
                }
                break;
            }
            case 5: {
                // During a demo, the confirm key ends it and returns to the title state with
                // demoMode cleared.
                if (GameCanvas.demoMode && keyCode == -5) {
                    this.state = 1;
                    this.resetSlide();
                    this.exitTimer = 0;
                    GameCanvas.demoMode = false;
                    this.state = 0;
                }
                // Every key in state 5 is also passed on to the scene, whether or not a demo is
                // running.
                this.scene.onCommand(keyCode);
                break;
            }


            case 6: {
                switch (keyCode) {
                    // The 1 key accepts immediately, and the 2 key declines; here 50 means no, not
                    // up.
                    case 49: {
                        this.game.setActive(true);
                        this.confirmIndex = 0;
                        break;
                    }
                    case 50: {
                        // Declining highlights the continue row; unlike the confirm-key path, this
                        // path does not call resetSlide().
                        this.state = 1;
                        this.confirmIndex = 1;
                        this.selectedItem = 1;
                        break;
                    }
                    case -4:
                    case 54: {
                        // With only two choices, both directions wrap between 0 and 1.
                        ++this.confirmIndex;
                        if (this.confirmIndex > 1) {
                            this.confirmIndex = 0;
                        }
                        break;
                    }
                    case -3:
                    case 52: {
                        --this.confirmIndex;
                        if (this.confirmIndex < 0) {
                            this.confirmIndex = 1;
                        }
                        break;
                    }
                    case -5:
                    case 53: {
                        if (this.confirmIndex == 0) {
                            this.game.setActive(true);
                            break;
                        } else if (this.confirmIndex == 1) {
                            this.state = 1;
                            this.confirmIndex = 1;
                            this.selectedItem = 1;
                            this.resetSlide();
                            break;
                        } else {
                            break;
                        }
                    }
                }
                break;
            }

            case 7: {
                switch (this.loadStage) {
                    case 0: {
                        // Either soft-key code sets the volume, to 0 or to 4, and starts the
                        // splash animation; other keys do nothing.
                        if (keyCode == -7) {
                            GameCanvas.volumeLevel = 0;
                            this.scene.loadAnimation();
                            this.loadStage = 1;
                        }
                        else if (keyCode == -6) {
                            GameCanvas.volumeLevel = 4;
                            this.scene.loadAnimation();
                            this.loadStage = 1;
                        }
                        break;
                    }
                    // Wait for animation to finish
                    case 1: {
                        // This is checked only when a key arrives, so stage 2 begins on the first
                        // key press after animTick passes 60.
                        if (this.scene.animTick > 60) {
                            this.loadStage = 2;
                        }
                        break;
                    }
                    case 2: {
                        // Either key moves to stage 3, and -6 also opens the score screen; paint()
                        // then calls loadAssets(), which leaves state 7.
                        if (keyCode == -7) {
                            this.loadStage = 3;
                        } else if (keyCode == -6) {
                            this.game.scoreScreen.show();
                            this.loadStage = 3;
                        }
                        break;
                    }
                }
                break;
            }
            case 8: {
                // The exit prompt's keys are handled entirely by the scene.
                this.scene.onCommand(keyCode);
                break;
            }
            case 9: {
                if (keyCode == -7) {
                    this.state = 1;
                    this.resetSlide();
                    this.aboutImage = null;
                }
                break;
            }
            case 10: {
                switch (keyCode) {
                    // Both keys return to the main menu, and -6 opens the score screen first.
                    case -7: {
                        this.state = 1;
                        break;
                    }
                    case -6: {
                        this.game.scoreScreen.show();
                        this.state = 1;
                        break;
                    }
                }
                break;
            }
        }
    }

    public final void keyReleased(final int n) {
    }

    /**
     * Only the wrapping counter changes here; every animation timer advances in paint().
     */
    public final void update() {
        if (++this.tick > 199999) {
            this.tick = 0;
        }
    }

    /**
     * The next 20 paints of state 1 replay the opening slide, and menu keys are ignored until it
     * ends.
     */
    public final void resetSlide() {
        this.sliding = true;
        this.slideOffset = 0;
    }

    /**
     * Draws the current state and advances its timers, so each call counts as one frame.
     */
    public final void paint() {
        switch (this.state) {
            case 0: {
                this.game.drawImage(this.logoImages[0], 0, 0);
                GameCanvas.graphics.setColor(16777215);
                BitmapFont.instance.draw("*号键进入演示", (GameCanvas.width >> 1) - (BitmapFont.instance.stringWidth("*号键进入演示") >> 1), GameCanvas.height - BitmapFont.instance.getCharHeight() - 2, 0);
                // Anchor 3 centres the image on the point (120, 115).
                GameCanvas.graphics.drawImage(this.titleImage, 120, 115, 3);
                GameCanvas.graphics.setColor(16777215);
                if (this.introTimer < 400 && this.blinkOn) {
                    BitmapFont.instance.draw("按确认键继续", (GameCanvas.width >> 1) - (BitmapFont.instance.stringWidth("按确认键继续") >> 1), GameCanvas.height - BitmapFont.instance.getCharHeight() - 60, 0);
                }
                // Because the flip happens after the draw, the prompt shows on frames 8 to 15, 24
                // to 31, and so on.
                if (this.introTimer % 8 == 0) {
                    this.blinkOn = !this.blinkOn;
                }
                ++this.introTimer;
                // After 400 frames with no confirm key, the demo starts automatically. demoMode
                // is set to true so that state 5 can later offer the return prompt.
                if (this.introTimer >= 400) {
                    this.introTimer = 0;
                    GameCanvas.demoMode = true;
                    this.game.setActive(true);
                    break;
                }
                break;
            }
            case 1: {
                this.game.drawImage(this.logoImages[0], 0, 0);
                // The arrow advances every fourth engine frame and cycles 0, 1, 2.
                if (GameCanvas.frameTick % 4 == 0) {
                    ++this.arrowFrame;
                    if (this.arrowFrame > 2) {
                        this.arrowFrame = 0;
                    }
                }
                int width = GameCanvas.width >> 1;
                int height = GameCanvas.height >> 1;
                // The clip grows from the centre by 5 pixels each way per step: at step 0 it
                // covers y 155 to 165 on a 320-pixel screen, and at step 20 it covers y 55 to 265.
                GameCanvas.graphics.setClip(0, height - this.slideOffset * 5 - 5, GameCanvas.width, this.slideOffset * 10 + 10);
                GameCanvas.graphics.drawImage(this.menuImages[1], width, height, 3);
                GameCanvas.graphics.setClip(0, 0, GameCanvas.width, GameCanvas.height);
                // The two outer panels move 6 pixels per step: at step 0 the top sits at y 165 and
                // the bottom at 155, and at step 20 they sit at 45 and 275.
                GameCanvas.graphics.drawImage(this.menuImages[2], width, height - this.slideOffset * 6 - 3 + 8, 3);
                GameCanvas.graphics.drawImage(this.menuImages[3], width, height + this.slideOffset * 6 + 3 - 8, 3);
                if (!this.sliding) {
                    GameCanvas.graphics.drawImage(this.menuImages[0], width, height - 87 - 16 + this.selectedItem * 22 + 13, 3);
                    GameCanvas.graphics.drawImage(this.menuImages[5 + this.arrowFrame], width, height - 87 - 16 + this.selectedItem * 22 + 13, 3);
                    // The 23-pixel clip starts at 57 + 22 * selectedItem on a 320-pixel screen, so
                    // menuImages[4] shows only inside the selected row.
                    GameCanvas.graphics.setClip(0, height - 87 - 16 + this.selectedItem * 22, GameCanvas.width, 23);
                    GameCanvas.graphics.drawImage(this.menuImages[4], width, height - 2, 3);
                    GameCanvas.graphics.setClip(0, 0, GameCanvas.width, GameCanvas.height);
                }
                if (this.sliding) {
                    // After the 20th step, sliding clears and keyPressed() starts accepting menu
                    // keys.
                    ++this.slideOffset;
                    if (this.slideOffset == 20) {
                        this.sliding = false;
                    }
                    break;
                }
                break;
            }
            case 2: {
                this.game.drawImage(this.logoImages[0], 0, 0);
                GameCanvas.graphics.setColor(16777215);
                GameCanvas.graphics.drawImage(this.popMenuImage, GameCanvas.width >> 1, (GameCanvas.height >> 1) - 5, 3);

                // The selected row is drawn in green (65280) and the other rows in white.
                if (this.subCursor == 0) {
                    GameCanvas.graphics.setColor(65280);
                    BitmapFont.instance.draw(this.volumeLabels[GameCanvas.volumeLevel], 78, 120, 0);
                } else {
                    GameCanvas.graphics.setColor(16777215);
                    BitmapFont.instance.draw(this.volumeLabels[GameCanvas.volumeLevel], 78, 120, 0);
                }

                // Four bars are drawn at x 118 + 7i and y 127 - 3i with height 3(i + 1), so every
                // bar ends at y 130 and they rise as a staircase.
                for (int i = 0; i < 4; ++i) {
                    GameCanvas.fillBar(130 + i * 7 + 8 - 20, 115 + (4 - i) * 3 + 20 - 20, 4, (i + 1) * 3, 16777215);
                }

                // The first volumeLevel bars are redrawn in the fill colour: level 0 leaves all
                // four plain, and level 4 fills them all.
                for (int i = 0; i < GameCanvas.volumeLevel; ++i) {
                    GameCanvas.fillBar(130 + i * 7 + 8 - 20, 115 + (4 - i) * 3 + 20 - 20, 4, (i + 1) * 3, 16755200);
                }
                if (this.subCursor == 1) {
                    GameCanvas.graphics.setColor(65280);
                    BitmapFont.instance.draw(this.speedLabels[this.game.speedLevel], 78, 150, 0);
                } else {
                    GameCanvas.graphics.setColor(16777215);
                    BitmapFont.instance.draw(this.speedLabels[this.game.speedLevel], 78, 150, 0);
                }

                GameCanvas.graphics.setColor(16777215);

                // The back label is placed 5 pixels in from the right and bottom edges, using the
                // width of menuLabels[1].
                GameCanvas.drawText("返回", this.game.screenWidth - BitmapFont.instance.stringWidth(this.menuLabels[1]) - 5, this.game.screenHeight - BitmapFont.instance.getCharHeight() - 5);
                break;
            }
            case 4: {
                this.game.drawImage(this.logoImages[0], 0, 0);

                // A filled panel with four nested rounded borders frames the help text.
                GameCanvas.graphics.setColor(82);
                GameCanvas.graphics.fillRect(10, 60, 220, 200);
                GameCanvas.graphics.setColor(153047);
                GameCanvas.graphics.drawRoundRect(10, 60, 220, 200, 5, 5);
                GameCanvas.graphics.setColor(2985444);
                GameCanvas.graphics.drawRoundRect(11, 61, 218, 198, 5, 5);
                GameCanvas.graphics.drawRoundRect(12, 62, 216, 196, 5, 5);
                GameCanvas.graphics.setColor(8716287);
                GameCanvas.graphics.drawRoundRect(13, 63, 214, 194, 5, 5);
                GameCanvas.graphics.drawRoundRect(14, 64, 212, 192, 5, 5);

                GameCanvas.graphics.setColor(16777215);
                // Lines start at y 85 and step by 20, so a seven-line page ends at y 205.
                for (int i = 0; i < this.helpTexts[this.helpPage - 1].length; ++i) {
                    BitmapFont.instance.draw(helpTexts[this.helpPage - 1][i], 30, 55 + 30 + i * 20, 0);
                }
                // The page counter reads as the current page over 5.
                BitmapFont.instance.draw(new StringBuffer().append(this.helpPage).append("/5").toString(), 103, 219 + 16, 0);
                this.game.drawText(this.game.buttonLabels[0], 92, 236);
                this.game.drawText(this.game.buttonLabels[1], 139, 236);

                GameCanvas.drawText(this.menuLabels[1], this.game.screenWidth - BitmapFont.instance.stringWidth(this.menuLabels[1]) - 5, this.game.screenHeight - BitmapFont.instance.getCharHeight() - 5);
                break;
            }
            case 5: {
                // Outside demo mode, state 5 draws nothing here.
                if (GameCanvas.demoMode) {
                    ++this.exitTimer;
                    // After 41 frames with no confirm key, the screen goes back to the title and
                    // restarts music 0.
                    if (this.exitTimer > 40) {
                        this.exitTimer = 0;
                        GameCanvas.demoMode = false;
                        this.state = 0;
                        GameCanvas.soundManager.playMusic(0);
                    }
                    if (this.exitTimer % 8 == 0) {
                        this.blinkOn = !this.blinkOn;
                    }
                    GameCanvas.graphics.setColor(16777215);
                    if (this.blinkOn) {
                        BitmapFont.instance.draw("按确认键继续", (GameCanvas.width >> 1) - (BitmapFont.instance.stringWidth("按确认键继续") >> 1), GameCanvas.height - BitmapFont.instance.getCharHeight() - 60, 0);
                        break;
                    }
                    break;
                }
                break;
            }
            case 6: {
                this.paintConfirm();
                break;
            }
            case 7: {
                switch (this.loadStage) {
                    case 0: {
                        this.scene.drawButtons();
                        GameCanvas.graphics.drawImage(this.titleImage, 120, 115, 3);
                        break;
                    }
                    case 1:
                    case 2: {
                        this.scene.drawSplash();
                        break;
                    }
                    // Load the menu once the splash is done
                    case 3: {
                        // loadAssets() sets state to 0, so this branch runs for a single frame.
                        this.loadAssets();
                        GameCanvas.soundManager.playMusic(0);
                        break;
                    }
                }
                break;
            }
            case 8: {
                this.scene.drawExitPrompt();
                break;
            }
            case 9: {
                // A failed load prints the trace and leaves aboutImage null, so the load is tried
                // again on the next frame.
                if (this.aboutImage == null) {
                    try {
                        this.aboutImage = Image.createImage("/about.png");
                    } catch (IOException ex) {
                        ex.printStackTrace();
                    }
                }
                GameCanvas.graphics.setColor(0);
                GameCanvas.graphics.fillRect(0, 0, this.screenWidth, this.screenHeight);
                GameCanvas.graphics.drawImage(this.aboutImage, 0, 0, 0);
                GameCanvas.graphics.setColor(0xffffff);
                // The anchor places the back label's bottom-right corner at the screen corner.
                GameCanvas.graphics.drawString("返回", this.screenWidth, this.screenHeight, Graphics.BOTTOM | Graphics.RIGHT);
                break;
            }
            case 10: {
                GameCanvas.graphics.setColor(0);
                GameCanvas.graphics.fillRect(0, 0, GameCanvas.width, GameCanvas.height);
                GameCanvas.graphics.setColor(16777215);
                // The three lines share one centred column, each anchored by its bottom edge 20
                // pixels below the last.
                GameCanvas.graphics.drawString("需要联网才能使用", 120, 140, Graphics.HCENTER | Graphics.BOTTOM);
                GameCanvas.graphics.drawString("互动功能，是否立", 120, 160, Graphics.HCENTER | Graphics.BOTTOM);
                GameCanvas.graphics.drawString("刻联网？", 120, 180, Graphics.HCENTER | Graphics.BOTTOM);
                GameCanvas.graphics.drawString("是", 0, 320, Graphics.BOTTOM | Graphics.LEFT);
                GameCanvas.graphics.drawString("否", 240, 320, Graphics.BOTTOM | Graphics.RIGHT);
            }
        }
    }

    /**
     * Draws the overwrite question on the popup: the message lines are centred at y 115, 135 and
     * 155, and the yes and no options sit at x 78 and 133 at y 185 on a 240 by 320 screen. The
     * chosen option is then drawn again on top in green.
     */
    private void paintConfirm() {
        this.game.drawImage(this.logoImages[0], 0, 0);
        GameCanvas.graphics.setColor(16777215);
        GameCanvas.graphics.drawImage(this.popMenuImage, GameCanvas.width >> 1, (GameCanvas.height >> 1) - 5, 3);
        GameCanvas.graphics.setColor(16777215);
        for (int i = 0; i < 3; ++i) {
            BitmapFont.instance.draw(this.confirmTexts[i], (this.screenWidth - BitmapFont.instance.stringWidth(this.confirmTexts[i])) / 2, (this.screenHeight - 110) / 2 + 10 + i * 20, 0);
        }
        for (int i = 3; i < 5; ++i) {
            BitmapFont.instance.draw(this.confirmTexts[i], (this.screenWidth - 200) / 2 + 58 + 55 * (i - 3), (this.screenHeight - 110) / 2 + 80, 0);
        }
        GameCanvas.graphics.setColor(65280);
        BitmapFont.instance.draw(this.confirmTexts[this.confirmIndex + 3], (this.screenWidth - 200) / 2 + 58 + 55 * this.confirmIndex, (this.screenHeight - 110) / 2 + 80, 0);
    }

    /**
     * Sets every menu image slot to null, then the array itself, the popup image and the title
     * image.
     */
    public final void release() {
        for (int i = 0; i < this.menuImages.length; ++i) {
            this.menuImages[i] = null;
        }
        this.menuImages = null;
        this.popMenuImage = null;
        this.titleImage = null;
    }
}
