/*
 * Runs the game's screen, main loop, stage loading and saved data on a MIDP canvas. A background
 * thread sleeps for a delay set by loading, menu state or speed, then repaints the canvas and
 * advances frameTick. Paint hands update and paint to the current screen (menu or level), or draws
 * an animated loading line while loadProgress is zero or above. setActive arms a start, the next
 * paint spawns a RunnerThread, and startGame builds the GameLevel and its images while stepping
 * loadProgress up to 100. Settings, coins and a five-entry score table persist in three record
 * stores.
 */
package unnamed;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordStore;

/**
 * The constructor publishes itself as instance, and most drawing helpers go through the static
 * graphics captured on the first paint, so they cannot run before that paint.
 */
public final class GameCanvas extends Canvas implements Runnable {
    /**
     * keyReleased clears this whenever a release arrives outside loading.
     */
    public static boolean keyHeld = false;
    /**
     * When an intro start runs with this set, startGame takes the stage from cycle and resets the
     * run without saving it.
     */
    public static boolean demoMode = false;
    /**
     * Demo stage counter: each demo start decrements it and wraps values below 5 back to 7, so
     * from the initial 1 the stages go 7, 6, 5, 7, 6, 5 and so on.
     */
    private static byte cycle = 1;
    /**
     * Here the paused screen uses this size, not screenWidth/screenHeight, to fill the screen and
     * centre its prompt.
     */
    public static int width = 240;
    public static int height = 320;
    /**
     * Credit count, 3 by default. It is stored on its own in the "Coin" store and also as the last
     * field of the "oz" settings record.
     */
    public static int coins = 3;
    /**
     * Set by hideNotify and cleared by key code -5 in keyPressed. While it is set, paint shows
     * only the prompt, startGame does nothing and no music restarts.
     */
    private static boolean paused = false;
    /**
     * On unpause, keyPressed resumes the current music track only when this is 0.
     */
    public static int menuMode = 0;
    public static int difficulty = 3;
    public static SoundManager soundManager = new SoundManager();
    /**
     * Counts repaints and wraps to 0 once it passes 1000, so it stays within 0..1000. The loading
     * dots advance on its even values.
     */
    public static int frameTick;
    /**
     * When set, startGame overrides the chosen stage with stage 5.
     */
    static boolean forceStart = false;
    static boolean muted = false;
    MoApp app;
    public static GameCanvas instance;
    /**
     * Receives per-frame update and paint plus key events; initScreen points it at the menu and
     * startGame points it at the new level.
     */
    private Listener screen;
    GameMenu menu;
    private GameLevel level;
    /**
     * Shared loader for .epg sheets. In loadStageAssets each load here is followed by release once
     * the frames have been taken out.
     */
    SpriteSheet spriteSheet = new SpriteSheet();
    private Font font;
    /**
     * Stays -1 until setActive sets it to 1; startGame acts only on the value 1.
     */
    private int pendingAction = -1;

    /** Thread sleep times per speed setting */
    private int[] frameDelays = new int[]{60, 30, 10};
    private final Thread thread;
    public static Graphics graphics;
    private int canvasWidth; // canvas width
    private int canvasHeight; // canvas height
    /**
     * Screen centre, 120 by 160 for the 240x320 screen; the loading line is centred on it.
     */
    int centerX;
    int centerY;
    int screenWidth;
    int screenHeight;
    /**
     * Names paired by index with scoreValues, best first. insertScore shifts both arrays together
     * so they stay in step and in descending score order.
     */
    private static String[] names = new String[]{"aaa", "bbb", "ccc", "ddd", "eee"};
    public static int[] scoreValues = new int[]{25876, 11548, 9985, 8471, 7526};
    /**
     * Loading state. -1 means no load, so paint drives the screen and keys pass through. 0 makes
     * the next paint spawn a RunnerThread. startGame raises it in steps to 100, and the first
     * paint that sees a value above 99 sets it back to -1.
     */
    private int loadProgress = -1;
    /**
     * Saved as the ninth int of the settings record and restored from it.
     */
    private byte hintLevel;
    /**
     * Game speed
     */
    byte speedLevel;
    /**
     * Set by setActive. startGame treats a true value as an intro start and clears it after
     * setting up the story opening of a non-demo start.
     */
    private boolean introFlag;
    /**
     * The constructor sets this to 30.
     */
    int menuTimeout;

    GameCanvas(MoApp midlet) {
        // Cosine of whole degrees 0..90 scaled by 1000, in 91 entries. cosDeg reads it directly
        // and sinDeg reads it through cosDeg.
        this.cosTable = new int[]{1000, 999, 999, 998, 997, 996, 994, 992, 990, 987, 984, 981, 978, 974, 970, 965, 961, 956, 951, 945, 939, 933, 927, 920, 913, 906, 898, 891, 882, 874, 866, 857, 848, 838, 829, 819, 809, 798, 788, 777, 766, 754, 743, 731, 719, 707, 694, 681, 669, 656, 642, 629, 615, 601, 587, 573, 559, 544, 529, 515, 500, 484, 469, 453, 438, 422, 406, 390, 374, 358, 342, 325, 309, 292, 275, 258, 241, 224, 207, 190, 173, 156, 139, 121, 104, 87, 69, 52, 34, 17, 0};
        // Tangent of whole degrees 0..89 scaled by 1000, in 90 entries, with index 45 holding
        // 1000. The values rise steeply towards the end and there is no entry for 90.
        this.tanTable = new int[]{0, 17, 34, 52, 69, 87, 105, 122, 140, 158, 176, 194, 212, 230, 249, 267, 286, 305, 324, 344, 363, 383, 404, 424, 445, 466, 487, 509, 531, 554, 577, 600, 624, 649, 674, 700, 726, 753, 781, 809, 839, 869, 900, 932, 965, 1000, 1035, 1072, 1110, 1150, 1191, 1234, 1279, 1327, 1376, 1428, 1482, 1539, 1600, 1664, 1732, 1804, 1880, 1962, 2050, 2144, 2246, 2355, 2475, 2605, 2747, 2904, 3077, 3270, 3487, 3732, 4010, 4331, 4704, 5144, 5671, 6313, 7115, 8144, 9514, 11430, 14300, 19081, 28636, 57289};
        this.startPhase = 0;
        // True means no exit is pending; the run loop acts only after this becomes false.
        this.exitHandled = true;
        this.loadDots = 0;
        this.lastKey = 0;
        // The bitmap font is created and its glyph image loaded before anything can draw; a failed
        // load is ignored here.
        BitmapFont.instance = new BitmapFont();
        try {
            BitmapFont.instance.load("Img/123");
        } catch (IOException e) {
        }
        this.app = midlet;
        GameCanvas.instance = this;
        // Settings must load before initScreen, because initScreen reads hasSave to choose the
        // menu's preselected item.
        this.loadSettings();
        this.initScreen(true);
        this.connectivity = new Connectivity();
        this.cache = new ResourceCache();
        this.canvasWidth = 240;
        this.canvasHeight = 320;
        this.screenWidth = 240;
        this.screenHeight = 320;
        this.menuTimeout = 30;
        this.centerX = this.screenWidth / 2;
        this.centerY = this.screenHeight / 2;
        // Two help pages, decoded from frames 0 and 1 of Img/help/help.mpng.
        this.helpImages = new Image[2];
        this.loadFrames(this.helpImages, 0, "help", 0, 1, "Img/help/");

        // Start thread
        this.thread = new Thread(this);
        // The thread starts last, after every field the loop reads has been set; its first pass
        // sleeps once before the first repaint.
        this.thread.start();
    }

    /**
     * Reads one int from record 1 of the "Coin" store into coins. An empty store leaves coins
     * unchanged and any failure is swallowed. RMS gives the first added record ID 1, which is the
     * record saveCoins writes.
     */
    public static void loadCoins() {
        try {
            RecordStore recordStore = RecordStore.openRecordStore("Coin", true);
            if (recordStore.getNumRecords() > 0) {
                final ByteArrayInputStream in = new ByteArrayInputStream(recordStore.getRecord(1));
                final DataInputStream data = new DataInputStream(in);
                GameCanvas.coins = data.readInt();
                data.close();
                in.close();
            }
            recordStore.closeRecordStore();
        } catch (Exception ex) {
        }
    }

    public static void saveCoins() {
        // Writes coins as a four-byte int. It replaces record 1 if the store has any record and
        // adds one otherwise, so the store holds a single record.
        final ByteArrayOutputStream out = new ByteArrayOutputStream();
        final DataOutputStream data = new DataOutputStream(out);
        try {
            data.writeInt(GameCanvas.coins);
            final byte[] values = out.toByteArray();
            final RecordStore recordStore = RecordStore.openRecordStore("Coin", true);
            if (recordStore.getNumRecords() > 0) {
                recordStore.setRecord(1, values, 0, values.length);
            } else {
                recordStore.addRecord(values, 0, values.length);
            }
            recordStore.closeRecordStore();
            data.close();
            out.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Disposes and drops any running level, then starts a fresh menu. With a saved game the menu
     * starts on item 1 instead of 0, and a call that is not for the main menu starts the menu in
     * state 1.
     */
    public final void initScreen(boolean isMainMenu) {
        if (this.level != null) {
            this.level.dispose();
            this.level = null;
        }
        this.menu = new GameMenu(this);
        if (this.hasSave) {
            this.menu.selectedItem = 1;
        } else {
            this.menu.selectedItem = 0;
        }
        if (!isMainMenu) {
            this.menu.state = 1;
        }
        this.screen = this.menu;
    }

    /**
     * Canvas's paint method override
     */
    protected final void paint(Graphics g) {

        // Stores the Graphics of the first paint call in the static field the drawing helpers use,
        // and creates the font once. Font.getFont(0, 0, 8) is the small plain system font.
        if (GameCanvas.graphics == null) {
            GameCanvas.graphics = g;
            this.font = Font.getFont(0, 0, 8);
        }
        GameCanvas.graphics.setFont(this.font);
        if (!GameCanvas.paused) {
            // While loading the screen is not updated. Only a value of exactly 0 spawns a
            // RunnerThread, so paints that see a higher value start no further one.
            if (this.loadProgress >= 0) {
                if (this.loadProgress <= 0) {
                    new RunnerThread(this);
                }
            } else {
                this.screen.update();
            }
            // Checked again after update: if the screen's update left loadProgress at zero or
            // above, this frame draws the loading line instead of the screen.
            if (this.loadProgress < 0) {
                this.screen.paint();
                return;
            }
            this.clearScreen(0);
            GameCanvas.graphics.setColor(16777215);
            // loadDots runs 0..5, and cases 3..5 repeat cases 0..2, giving one, two and three dots
            // twice per cycle. The x position uses the width of the text without dots, so the
            // text's left edge stays fixed as dots are added.
            switch (this.loadDots) {
                case 0: {
                    BitmapFont.instance.draw("\u8f7d\u5165\u4e2d.", this.centerX - BitmapFont.instance.stringWidth("\u8f7d\u5165\u4e2d") / 2, this.centerY - BitmapFont.instance.getCharHeight() / 2, 0);
                    break;
                }
                case 1: {
                    BitmapFont.instance.draw("\u8f7d\u5165\u4e2d..", this.centerX - BitmapFont.instance.stringWidth("\u8f7d\u5165\u4e2d") / 2, this.centerY - BitmapFont.instance.getCharHeight() / 2, 0);
                    break;
                }
                case 2: {
                    BitmapFont.instance.draw("\u8f7d\u5165\u4e2d...", this.centerX - BitmapFont.instance.stringWidth("\u8f7d\u5165\u4e2d") / 2, this.centerY - BitmapFont.instance.getCharHeight() / 2, 0);
                    break;
                }
                case 3: {
                    BitmapFont.instance.draw("\u8f7d\u5165\u4e2d.", this.centerX - BitmapFont.instance.stringWidth("\u8f7d\u5165\u4e2d") / 2, this.centerY - BitmapFont.instance.getCharHeight() / 2, 0);
                    break;
                }
                case 4: {
                    BitmapFont.instance.draw("\u8f7d\u5165\u4e2d..", this.centerX - BitmapFont.instance.stringWidth("\u8f7d\u5165\u4e2d") / 2, this.centerY - BitmapFont.instance.getCharHeight() / 2, 0);
                    break;
                }
                case 5: {
                    BitmapFont.instance.draw("\u8f7d\u5165\u4e2d...", this.centerX - BitmapFont.instance.stringWidth("\u8f7d\u5165\u4e2d") / 2, this.centerY - BitmapFont.instance.getCharHeight() / 2, 0);
                    break;
                }
            }
            // Dots advance only on even frameTick values, so each step lasts two frames, and the
            // count wraps from 5 back to 0.
            if (frameTick % 2 == 0) {
                ++this.loadDots;
                if (this.loadDots > 5) {
                    this.loadDots = 0;
                }
            }
            // Once loadProgress passes 99 the loading state ends, and the next paint updates and
            // draws the level.
            if (this.loadProgress > 99) {
                this.loadProgress = -1;
                return;
            }
        } else {
            // Paused: the whole screen goes black and a white prompt is centred using halved
            // sizes; a 96-pixel-wide text, for example, starts at 120 - 48 = 72.
            GameCanvas.graphics.setColor(0);
            GameCanvas.graphics.fillRect(0, 0, width, height);
            GameCanvas.graphics.setColor(16777215);
            BitmapFont.instance.draw("按确认键继续", (width >> 1) - (BitmapFont.instance.stringWidth("按确认键继续") >> 1), (height >> 1) - (BitmapFont.instance.getCharHeight() >> 1), 0);
        }
    }

    /**
     * Main loop: sleep, repaint the whole canvas, advance frameTick, then handle a pending exit.
     * Any exception leaves the loop and ends the thread with no more repaints; this includes an
     * interrupt during sleep and an out-of-range speedLevel.
     */
    public final void run() {
        try {
            while (true) {
                // Loading uses a fixed 50 ms frame and menu state 7 a fixed 100 ms frame; every
                // other case uses the speed table.
                if (this.loadProgress >= 0) {
                    Thread.sleep(50);
                } else if (this.menu != null) {
                    if (this.menu.state == 7) {
                        Thread.sleep(100);
                    } else {
                        // speedLevel picks a sleep of 60, 30 or 10 ms; a value outside 0..2 throws
                        // and ends the loop.
                        Thread.sleep(this.frameDelays[this.speedLevel]);
                    }
                } else {
                    Thread.sleep(this.frameDelays[this.speedLevel]);
                }
                this.repaint(0, 0, this.canvasWidth, this.canvasHeight);
                GameCanvas.frameTick++;
                if (GameCanvas.frameTick > 1000) {
                    GameCanvas.frameTick = 0;
                }
                // A pending exit first asks the platform to open a fixed address, ignoring any
                // failure. It then destroys the MIDlet and marks the exit handled, so this runs
                // once per request.
                if (!this.exitHandled) {
                    try {
                        this.app.platformRequest("http://wap.portal.example/gamecms/go/jpgd?cpId=CP_ID&contentId=CONTENT_ID");
                    } catch (Exception ex) {
                    }
                    this.app.notifyDestroyed();
                    this.exitHandled = true;
                }
            }
        } catch (Exception ex2) {
        }
    }

    /**
     * Fills the screen area with black, whatever the argument.
     */
    public final void clearScreen(int unused) {
        GameCanvas.graphics.setColor(0);
        GameCanvas.graphics.fillRect(0, 0, this.screenWidth, this.screenHeight);
    }

    /**
     * Fills the screen with yellow (255, 255, 0), whatever the arguments.
     */
    public final void fillFrame(int unusedA, int unusedB, int unusedC) {
        GameCanvas.graphics.setColor(255, 255, 0);
        GameCanvas.graphics.fillRect(0, 0, this.screenWidth, this.screenHeight);
    }

    /**
     * Clips to the image's own rectangle while drawing with anchor 20 (TOP|LEFT), then restores
     * the full-screen clip so later draws are not cut.
     */
    public final void drawImage(final Image image, final int x, final int y) {
        int width = image.getWidth();
        int height = image.getHeight();
        GameCanvas.graphics.setClip(x, y, width, height);
        GameCanvas.graphics.drawImage(image, x, y, 20);
        GameCanvas.graphics.setClip(0, 0, this.screenWidth, this.screenHeight);
    }

    /**
     * Same as drawImage, except the clip height is clipH, so only the top rows show: a
     * 40-pixel-tall image with clipH 10 draws its top 10 rows.
     */
    public final void drawImageClipped(final Image image, final int x, final int y, final int clipH) {
        int width = image.getWidth();
        GameCanvas.graphics.setClip(x, y, width, clipH);
        GameCanvas.graphics.drawImage(image, x, y, 20);
        GameCanvas.graphics.setClip(0, 0, this.screenWidth, this.screenHeight);
    }

    /**
     * Draws one cell of a larger image. The clip is the destination cell, and the image is shifted
     * so the point (offsetX, offsetY) lands at (x, y); offsetX 32 with clipW 16, for example,
     * shows source columns 32..47. The clip is restored to the canvas size, which equals the
     * screen size.
     */
    public final void drawRegion(final Image image, final int x, final int y, final int offsetX, final int offsetY, final int clipW, final int clipH) {
        GameCanvas.graphics.setClip(x, y, clipW, clipH);
        GameCanvas.graphics.drawImage(image, x - offsetX, y - offsetY, 20);
        GameCanvas.graphics.setClip(0, 0, this.canvasWidth, this.canvasHeight);
    }

    /**
     * Draws the image's top-left region mirrored left to right (transform 2, TRANS_MIRROR). The
     * region is clamped to the image so drawRegion never reads past an edge; clipW 50 on a 40-wide
     * image uses 40. The destination x is shifted by offsetX but y is not.
     */
    public final void drawRegionMirrored(final Image image, final int x, final int y, final int offsetX, final int offsetY, final int clipW, final int clipH) {
        GameCanvas.graphics.setClip(x, y, clipW, clipH);
        int width;
        if (clipW > image.getWidth()) {
            width = image.getWidth();
        } else {
            width = clipW;
        }
        int height;
        if (clipH > image.getHeight()) {
            height = image.getHeight();
        } else {
            height = clipH;
        }
        GameCanvas.graphics.drawRegion(image, 0, 0, width, height, 2, x - offsetX, y, 20);
        GameCanvas.graphics.setClip(0, 0, this.screenWidth, this.screenHeight);
    }

    /**
     * Draws the whole image mirrored left to right at (x, y), clipped to its own size.
     */
    public final void drawImageRight(final Image image, final int x, final int y) {
        int width = image.getWidth();
        int height = image.getHeight();
        GameCanvas.graphics.setClip(x, y, width, height);
        GameCanvas.graphics.drawRegion(image, 0, 0, width, height, 2, x, y, 20);
        GameCanvas.graphics.setClip(0, 0, this.screenWidth, this.screenHeight);
    }

    /**
     * Transform 7 (TRANS_MIRROR_ROT90) turns a regionW by regionH source into a picture regionH
     * wide and regionW tall, so the clip swaps the two sizes.
     */
    public final void drawImageRotated(final Image image, final int x, final int y, final int unusedA, final int unusedB, final int regionW, final int regionH) {
        GameCanvas.graphics.setClip(x, y, regionH, regionW);
        GameCanvas.graphics.drawRegion(image, 0, 0, regionW, regionH, 7, x, y, 20);
        GameCanvas.graphics.setClip(0, 0, this.screenWidth, this.screenHeight);
    }

    /**
     * Builds and loads a stage, but only when setActive has armed pendingAction 1 and the game is
     * not paused. loadProgress rises at each step so the loading screen stays up, and the final
     * value of 100 lets paint hand over to the new level.
     */
    public final void startGame() {
        switch (this.pendingAction) {
            case 1: {
                if (!paused) {
                    this.loadProgress = 5;
                    // The menu is released before the level is created, so the two are not held
                    // together.
                    if (this.menu != null) {
                        this.menu.release();
                        this.menu = null;
                    }
                    this.loadProgress = 10;
                    this.level = new GameLevel(this);
                    this.startPhase = 1;
                    this.screen = this.level;
                    this.loadProgress = 20;
                    if (this.introFlag) {
                        // Demo start: the stage comes from the cycle counter and the run resets to
                        // 3 lives, 3 bombs and 3 coins, with nothing saved.
                        if (GameCanvas.demoMode) {
                            if (--GameCanvas.cycle < 5) {
                                GameCanvas.cycle = 7;
                            }
                            this.stageNumber = GameCanvas.cycle;
                            this.weaponType = 0;
                            this.weaponLevel = 0;
                            this.progress = 4;
                            this.score = 0;
                            this.bombs = 3;
                            this.lives = 3;
                            GameCanvas.coins = 3;
                        } else {
                            // Story start: a new run at stage 5 with progress 2, marked as a saved
                            // game and written at once to both the settings and coin stores.
                            this.stageNumber = 5;
                            this.progress = 2;
                            this.hasSave = true;
                            this.score = 0;
                            this.bombs = 3;
                            this.lives = 3;
                            this.weaponType = 0;
                            this.weaponLevel = 0;
                            GameCanvas.coins = 3;
                            this.saveSettings();
                            saveCoins();
                        }
                    }
                    if (GameCanvas.forceStart) {
                        this.stageNumber = 5;
                    }
                    // The level is released before any stage data loads, and its frame counter and
                    // phase restart at 0.
                    this.level.release();
                    final GameLevel level = this.level;
                    level.frameCounter = 0;
                    level.phase = 0;
                    // Stage n reads /dat/mon(n-1).dat, so stage 5 reads mon4.dat; a failed read
                    // leaves monsterData null.
                    this.monsterData = this.loadMonsterData(this.stageNumber - 1);
                    this.loadProgress = 30;
                    level.loadLevel(this.stageNumber);
                    this.loadProgress = 35;
                    try {
                        // One image per tile id in bulletData. Id -16 is stored back as 17 before
                        // loading, and id 55 loads stoptile_50 instead of tile_55. Any failure
                        // stops the loop silently and leaves later slots null.
                        level.tileImages2 = new Image[level.mode];
                        for (int i = 0; i < level.mode; ++i) {
                            if (level.bulletData[i] == -16) {
                                level.bulletData[i] = 17;
                            }
                            if (level.bulletData[i] == 55) {
                                level.tileImages2[i] = Image.createImage("/Img/tile/stoptile_50.png");
                            } else {
                                level.tileImages2[i] = Image.createImage("/Img/tile/tile_" + level.bulletData[i] + ".png");
                            }
                        }
                    } catch (Exception ex) {
                    }
                    this.loadProgress = 40;
                    try {
                        level.bulletImages = new Image[level.spriteSetCount];
                        for (int i = 0; i < level.spriteSetCount; ++i) {
                            // Each group loads from its own file-name pattern, keyed by the ids in
                            // counts, dropTileIds and tileData; one failing image skips the rest
                            // of this block.
                            level.bulletImages[i] = Image.createImage("/Img/tile/stoptile_" + level.counts[i] + ".png");
                        }
                        level.enemyImages = new Image[level.dropTileCount];
                        for (int i = 0; i < level.dropTileCount; ++i) {
                            level.enemyImages[i] = Image.createImage("/Img/tile/droptile_" + level.dropTileIds[i] + ".png");
                        }
                        level.highTiles = new Image[level.animIndex];
                        for (int i = 0; i < level.animIndex; ++i) {
                            level.highTiles[i] = Image.createImage("/Img/tile/hightile_" + level.tileData[i] + ".png");
                        }
                    } catch (Exception ex2) {
                    }
                    this.loadProgress = 45;
                    try {
                        level.enemyImages = new Image[level.dropTileCount];
                        for (int i = 0; i < level.dropTileCount; ++i) {
                            level.enemyImages[i] = Image.createImage("/Img/tile/droptile_" + level.dropTileIds[i] + ".png");
                        }
                        level.highTiles = new Image[level.animIndex];
                        for (int i = 0; i < level.animIndex; ++i) {
                            level.highTiles[i] = Image.createImage("/Img/tile/hightile_" + level.tileData[i] + ".png");
                        }
                    } catch (Exception ex3) {
                    }
                    this.loadProgress = 50;
                    // From here the tile set, a stage event, the hero and the shared drop-item
                    // images are set up before the stage starts.
                    level.loadTileSet(this.stageNumber);
                    level.sendEvent(this.stageNumber - 1, 0);
                    this.loadProgress = 80;
                    level.placeHero(this.stageNumber);
                    // Action 62 loads the drop-item frames; mode 3 matches neither progress
                    // counter, so this call leaves loadProgress unchanged.
                    this.loadStageAssets(62, this.stageNumber - 1, 3);
                    this.loadProgress = 90;
                    level.startStage(this.stageNumber);
                    // The player is put on row 0, facing direction 0, and reset at its current
                    // column.
                    level.player.rowY = 0;
                    level.direction = 0;
                    level.resetPlayer(level.player.rowX, level.player.rowY);
                    // Only a non-demo intro loads the story images and enters play state 9, unless
                    // the level is already in it. Clearing introFlag keeps later starts out of
                    // this branch until setActive sets the flag again.
                    if (this.introFlag && !GameCanvas.demoMode) {
                        level.effectImages = new Image[2];
                        try {
                            level.effectImages[0] = Image.createImage("/Img/tile/story.png");
                            level.effectImages[1] = Image.createImage("/Img/tile/storyship.png");
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                        if (level.gamePhase != 9) {
                            level.setPlayState((byte) 9);
                        }
                        this.introFlag = false;
                    } else {
                        level.setPlayState((byte) 0);
                    }
                    this.loadProgress = 100;
                    // Stage music plays only if the canvas was not hidden during loading.
                    if (!paused)
                        GameCanvas.soundManager.playMusic(this.stageNumber);
                }
            }
        }
    }
    
    /**
     * Draws with the bitmap font one pixel up and one pixel left of the given point.
     */
    public static void drawText(String text, int x, int y) {
        BitmapFont.instance.draw(text, x - 1, y - 1, 0);
    }

    /**
     * Fills a bar 4 pixels wide and of the given height; the third argument is not read.
     */
    public static void fillBar(int x, int y, int unused, int height, int color) {
        GameCanvas.graphics.setColor(color);
        GameCanvas.graphics.fillRect(x, y, 4, height);
    }

    /**
     * While paused, only key code -5 counts. It unpauses, and in menuMode 0 it resumes the current
     * track unless the menu is in state 2 or 7, the level is paused, or the level is in phase 5.
     * In any other menuMode, unpausing restarts no music. While loading, keys are dropped;
     * otherwise they go to the screen.
     */
    public final void keyPressed(int key) {
        if (GameCanvas.paused) {
            if (key != -5) {
                return;
            }
            GameCanvas.paused = false;
            if (GameCanvas.menuMode == 0) {
                if (this.menu != null && this.menu.state == 2) {
                    return;
                }
                if (this.menu != null && this.menu.state == 7) {
                    return;
                }
                if (this.level != null && this.level.paused) {
                    return;
                }
                if (this.level != null && this.level.gamePhase == 5) {
                    return;
                }
                soundManager.playMusic(soundManager.currentTrack);
            } else {
                if (this.level == null) {
                    return;
                }
                if (this.level != null && this.level.paused) {
                    return;
                }
                if (this.level != null && this.level.gamePhase == 5) {
                    return;
                }
                if (this.menu != null && this.menu.state == 7) {
                    return;
                }
            }
        } else {
            if (this.loadProgress >= 0) {
                return;
            }
            // Remembered so showNotify can send a matching release when the canvas returns.
            this.lastKey = key;
            this.screen.keyPressed(key);
        }
    }

    /**
     * Dropped while loading; otherwise clears keyHeld and forwards the release to the screen.
     */
    public final void keyReleased(int key) {
        if (this.loadProgress >= 0) {
            return;
        }
        GameCanvas.keyHeld = false;
        this.screen.keyReleased(key);
    }

    public final void pointerPressed(int x, int y) {
    }

    public final void pointerReleased(int x, int y) {
    }

    /**
     * Arms a stage start: pendingAction 1 lets startGame run, and loadProgress 0 blocks keys and
     * makes the repaint requested here spawn the loader thread.
     */
    public final void setActive(final boolean intro) {
        this.introFlag = intro;
        this.pendingAction = 1;
        this.loadProgress = 0;
        this.repaint(0, 0, this.canvasWidth, this.canvasHeight);
    }

    /**
     * Draws an 8x8 cell on the given Graphics, shifted so (offsetX, offsetY) lands at (x, y). The
     * last two size arguments are not read, and the clip is reset to the screen size.
     */
    public final void drawSprite(Image image, int x, int y, int offsetX, int offsetY, int unusedW, int unusedH, Graphics graphics) {
        // draw an 8x8 sprite region
        graphics.setClip(x, y, 8, 8);
        graphics.drawImage(image, x - offsetX, y - offsetY, 20);
        graphics.setClip(0, 0, this.screenWidth, this.screenHeight);
    }

    /**
     * Loads shared stage assets into the current level. Action 60 builds the background, then
     * monster, shot and effect frames, then the sprite list from monsterData, indexing each sprite
     * into those arrays. Action 62 loads drop-item frames. After each block of action 60, loadMode
     * 0 adds 5 to loadProgress, 1 adds 5 to level.state, and any other value adds nothing.
     */
    public final void loadStageAssets(final int action, final int stageIndex, final int loadMode) {
        this.typeA = 0;
        this.typeB = 0;
        switch (action) {
            case 60:
                this.level.inputEnabled = true;
                this.level.finished = true;
                
                // Stages 1 and 2 fill all 48 cached entries with row 0 and load one board frame;
                // stage 2 also takes its background frames from bottom2.epg.
                if (this.stageNumber == 1 || this.stageNumber == 2) {
                    this.typeA = 0;
                    for (int j = 0; j < 48; ++j) {
                        this.level.cachedIndexA[j] = this.typeA;
                    }
                    this.level.effectImages2 = new Image[1];
                    this.loadFrames(this.level.effectImages2, 0, "board", 0, 0, "Img/monster/");
                    if (this.stageNumber == 2) {
                        this.spriteSheet.load("Img/bottom2.epg");
                        this.level.images =this.spriteSheet.getFramesByColumn();
                        this.spriteSheet.release();
                    }
                } else if (this.stageNumber == 3) {
                    this.typeA = 4;
                    this.typeB = 0;
                    for (int j = 0; j < 48; ++j) {
                        this.level.cachedIndexA[j] = this.typeA;
                        this.level.byteBuffer[j] = this.typeB;
                    }
                    // Stage 3 uses rows 4 and 0 for the two 48-entry buffers and packs 40 slots:
                    // bottom3.epg frames from slot 0, ten bottom3.mpng frames at 18..27, and
                    // bottom3_1.epg frames from 28.
                    this.level.images = new Image[40];
                    this.spriteSheet.load("Img/bottom3.epg");
                    final Image[] temp = this.spriteSheet.getFramesByColumn();
                    this.spriteSheet.release();
                    for (int j = 0; j < temp.length; ++j) {
                        this.level.images[j] = temp[j];
                    }
                    final Image[] temp2 = new Image[10];
                    this.loadFrames(temp2, 0, "bottom3", 0, 9, "Img/");
                    for (int j = 0; j < 10; ++j) {
                        this.level.images[j + 18] = temp2[j];
                    }
                    this.spriteSheet.load("Img/bottom3_1.epg");
                    final Image[] temp3 = this.spriteSheet.getFramesByColumn();
                    this.spriteSheet.release();
                    for (int j = 0; j < temp3.length; ++j) {
                        this.level.images[j + 28] = temp3[j];
                    }
                } else if (this.stageNumber == 4) {
                    // Stage 4 takes frames 0..17 of bottom4.mpng, two board frames, and row 2 for
                    // both buffers.
                    final Image[] temp = this.level.images = new Image[18];
                    this.loadFrames(temp, 0, "bottom4", 0, 17, "Img/");
                    this.level.effectImages2 = new Image[2];
                    this.loadFrames(this.level.effectImages2, 0, "board", 0, 1, "Img/monster/");
                    this.typeA = 2;
                    this.typeB = 2;
                    for (int j = 0; j < 48; ++j) {
                        this.level.cachedIndexA[j] = this.typeA;
                        this.level.byteBuffer[j] = this.typeB;
                    }
                } else if (this.stageNumber == 5) {
                    this.spriteSheet.load("Img/bottom5.epg");
                    this.level.images = this.spriteSheet.getFramesByColumn();
                    this.spriteSheet.release();
                } else if (this.stageNumber == 6) {
                    this.typeB = 1;
                    this.spriteSheet.load("Img/bottom6.epg");
                    this.level.images = this.spriteSheet.getFramesByColumn();
                    this.spriteSheet.release();
                } else if (this.stageNumber == 7) {
                    // Stage 7 fills 22 slots: board frame 2 as its board, bottom7.mpng frames
                    // 0..11, slot 12 borrowed from bulletImages[2], and bottom7.epg frames from
                    // slot 13.
                    this.level.effectImages2 = new Image[1];
                    this.loadFrames(this.level.effectImages2, 0, "board", 2, 2, "Img/monster/");
                    this.level.images = new Image[22];
                    this.loadFrames(this.level.images, 0, "bottom7", 0, 11, "Img/");
                    this.level.images[12] = this.level.bulletImages[2];
                    this.spriteSheet.load("Img/bottom7.epg");
                    final Image[] temp7 = this.spriteSheet.getFramesByColumn();
                    this.spriteSheet.release();
                    for (int j = 0; j < temp7.length; ++j) {
                        this.level.images[j + 13] = temp7[j];
                    }
                    this.typeA = 3;
                    for (int j = 0; j < 48; ++j) {
                        this.level.cachedIndexA[j] = this.typeA;
                    }
                }
                if (loadMode == 0) {
                    this.loadProgress += 5;
                } else if (loadMode == 1) {
                    this.level.state += 5;
                }
                // serviceRepaints makes the pending repaint run now, so the raised progress is
                // drawn while loading continues.
                this.serviceRepaints();
                
                // Load monsters
                final byte monsterCount = (byte) stageMonsters[stageIndex].length;
                // One frame array per entry of this stage's monster list; the list position later
                // becomes each sprite's slot. The frame count is column 0 of the type's 11-value
                // row in stageTable.
                this.level.animationSets = new Image[monsterCount][];
                for (int i = 0; i < monsterCount; ++i) {
                    final byte typeId = stageMonsters[stageIndex][i];
                    final byte frames = (byte) stageTable[typeId * 11];
                    this.level.animationSets[i] = new Image[frames];

                    if (typeId == 7) {
                        this.level.animationSets[6][0] = this.level.animationSets[5][0];
                        this.level.animationSets[6][1] = this.level.animationSets[5][1];
                    } else if (typeId == 2 || typeId == 5 || typeId == 6 || typeId == 8 || typeId == 9 || typeId == 10 || typeId == 11 || typeId == 12 || typeId == 14 || typeId == 15 || typeId == 16 || typeId == 17 || typeId == 18 || typeId == 19 || typeId == 21 || typeId == 22 || typeId == 24 || typeId == 27 || typeId == 36 || typeId == 37 || typeId == 40 || typeId == 41 || typeId == 42 || typeId == 43 || typeId == 44 || typeId == 45 || typeId == 46 || typeId == 47 || typeId == 48 || typeId == 49 || typeId == 50 || typeId == 57 || typeId == 59 || typeId == 61 || typeId == 62 || typeId == 63 || typeId == 29 || typeId == 30 || typeId == 31 || typeId == 32) {
                        // Types in this list take all their frames from their own .epg sheet,
                        // which replaces the array sized from stageTable.
                        this.spriteSheet.load("Img/monster/monster" + typeId + ".epg");
                        this.level.animationSets[i] = this.spriteSheet.getFramesByColumn();
                        this.spriteSheet.release();
                    } else if (typeId == 1) {
                        // Type 1 keeps its sheet in the level and takes row typeA. In stage 3 the
                        // sheet is released and frames 1..31 are cleared, leaving only frame 0.
                        this.level.spriteSheetA.load("Img/monster/monster" + typeId + ".epg");
                        this.level.animationSets[i] = this.level.spriteSheetA.getRow(this.typeA);
                        if (this.stageNumber == 3) {
                            this.level.spriteSheetA.release();
                            for (int k = 1; k < 32; ++k) {
                                this.level.animationSets[i][k] = null;
                            }
                        }
                    } else if (typeId == 20) {
                        // Type 20 takes row typeB of the level's second sheet and fills the
                        // 48-entry byteBuffer with typeB; stage 7 also loads extra frames from
                        // monster20_1.epg.
                        this.level.spriteSheetB.load("Img/monster/monster20.epg");
                        this.level.animationSets[i] = this.level.spriteSheetB.getRow(this.typeB);
                        for (int k = 0; k < 48; ++k) {
                            this.level.byteBuffer[k] = this.typeB;
                        }
                        if (this.stageNumber == 7) {
                            this.spriteSheet.load("Img/monster/monster20_1.epg");
                            this.level.extraFrames = this.spriteSheet.getFramesByColumn();
                            this.spriteSheet.release();
                        }
                    } else if (typeId == 25) {
                        this.spriteSheet.load("Img/monster/monster25.epg");
                        int j = 0;
                        // Stage 3 takes row 1 of the type-25 sheet; other stages take row 0.
                        if (this.stageNumber == 3) {
                            j = 1;
                        }
                        this.level.animationSets[i] = this.spriteSheet.getRow(j);
                        this.spriteSheet.release();
                    } else if (typeId == 26) {
                        // Type 26 borrows frame 1 of the slot before it. In both stage lists that
                        // contain 26, type 25 sits directly before it and is loaded first.
                        this.level.animationSets[i][0] = this.level.animationSets[i - 1][1];
                    } else if (typeId == 60) {
                        for (int k = 0; k < 4; ++k) {
                            // Type 60 borrows its four frames from bulletImages2 slots 8..11.
                            this.level.animationSets[i][k] = this.level.bulletImages2[k + 8];
                        }
                    } else if (typeId == 35) {
                        // Type 35 fills three slots at once: frame 2 goes to its own slot and
                        // frames 1 and 0 to the two slots before it. In stage 5's list those slots
                        // belong to types 33 and 34, which get no frames of their own.
                        this.spriteSheet.load("Img/monster/monster35.epg");
                        final Image[] temp8 = this.spriteSheet.getFramesByColumn();
                        this.spriteSheet.release();
                        this.level.animationSets[i][0] = temp8[2];
                        this.level.animationSets[i - 1][0] = temp8[1];
                        this.level.animationSets[i - 2][0] = temp8[0];
                    } else if (typeId == 55) {
                        // Type 55 has 9 frames. Slots 0 and 2 come from the first two frames of
                        // monster55.epg, slots 1 and 3 from the first two of monster55_1.epg, and
                        // slots 4..8 from frames 2..6 of the first sheet.
                        this.spriteSheet.load("Img/monster/monster55.epg");
                        final Image[] temp9 = this.spriteSheet.getFramesByColumn();
                        this.spriteSheet.release();
                        this.spriteSheet.load("Img/monster/monster55_1.epg");
                        final Image[] temp10 = this.spriteSheet.getFramesByColumn();
                        this.spriteSheet.release();
                        for (int k = 0; k < 5; ++k) {
                            this.level.animationSets[i][k + 4] = temp9[k + 2];
                        }
                        this.level.animationSets[i][0] = temp9[0];
                        this.level.animationSets[i][2] = temp9[1];
                        this.level.animationSets[i][1] = temp10[0];
                        this.level.animationSets[i][3] = temp10[1];
                    } else if (typeId != 23 && typeId != 33 && typeId != 34) {
                        // types 23, 33 and 34 get no frames of their own here
                        this.loadFrames(this.level.animationSets[i], 0, "monster" + typeId, 0, frames, "Img/monster/");
                    }
                    // Type 16 is rebuilt into four slots: its first two sheet frames, followed by
                    // frames from monster16.mpng written from slot 2.
                    if (typeId == 16) {
                        final Image[] tempAnim = new Image[4];
                        tempAnim[0] = this.level.animationSets[i][0];
                        tempAnim[1] = this.level.animationSets[i][1];
                        this.loadFrames(tempAnim, 2, "monster" + typeId, 0, frames, "Img/monster/");
                        this.level.animationSets[i] = tempAnim;
                    }
                }
                if (loadMode == 0) {
                    this.loadProgress += 5;
                } else if (loadMode == 1) {
                    this.level.state += 5;
                }
                this.serviceRepaints();

                // Load weapon effects
                final byte shotCount = (byte) stageShots[stageIndex].length;
                this.level.animFrames = new Image[shotCount][];
                for (int i = 0; i < shotCount; ++i) {
                    final byte shotId = stageShots[stageIndex][i];
                    // The frame count is the first of the five values per shot id in effectSpec.
                    final byte shotFrames = GameCanvas.effectSpec[shotId * 5];
                    this.level.animFrames[i] = new Image[shotFrames];
                    // Shots 2 and 3 take every frame from their .epg sheet, replacing the sized
                    // array.
                    if (shotId == 2 || shotId == 3) {
                        this.spriteSheet.load("Img/shoot1/shoot" + shotId + ".epg");
                        this.level.animFrames[i] = this.spriteSheet.getFramesByColumn();
                        this.spriteSheet.release();
                    } else if (shotId == 19) {
                        // Shot 19 puts 6 frames of shoot19_1.epg first and the shoot19.epg frames
                        // from slot 6. It uses the whole sheet in 24 slots, or only row 0 in 15
                        // slots on stage 5.
                        int count = 24;
                        this.spriteSheet.load("Img/shoot1/shoot19_1.epg");
                        final Image[] action2 = this.spriteSheet.getFramesByColumn();
                        this.spriteSheet.release();
                        Image[] action3 = null;
                        this.spriteSheet.load("Img/shoot1/shoot19.epg");
                        if (this.stageNumber == 5) {
                            action3 = this.spriteSheet.getRow(0);
                            count = 15;
                        } else {
                            action3 = this.spriteSheet.getFramesByColumn();
                        }
                        this.spriteSheet.release();
                        this.level.animFrames[i] = new Image[count];
                        for (int j = 0; j < 6; ++j) {
                            this.level.animFrames[i][j] = action2[j];
                        }
                        for (int j = 0; j < action3.length; ++j) {
                            this.level.animFrames[i][j + 6] = action3[j];
                        }
                    } else {
                        this.loadFrames(this.level.animFrames[i], 0, "shoot" + shotId, 0, shotFrames, "Img/shoot1/");
                    }
                }
                if (loadMode == 0) {
                    this.loadProgress += 5;
                } else if (loadMode == 1) {
                    this.level.state += 5;
                }
                this.serviceRepaints();
                
                final byte effType2 = (byte) stageEffects[stageIndex].length;
                this.level.animFrames2 = new Image[effType2][];
                for (int i = 0; i < effType2; ++i) {
                    final byte effId = stageEffects[stageIndex][i];
                    // The frame count is the first of two values per effect id in effectSizes.
                    // Effects 4, 9, 10 and 16 instead take all their frames from their .epg sheet.
                    byte frames2 = GameCanvas.effectSizes[effId << 1];
                    if (effId == 4 || effId == 9 || effId == 10 || effId == 16) {
                        this.spriteSheet.load("Img/effect/effect" + effId + ".epg");
                        this.level.animFrames2[i] = this.spriteSheet.getFramesByColumn();
                        this.spriteSheet.release();
                    } else {
                        this.level.animFrames2[i] = new Image[frames2];
                        this.loadFrames(this.level.animFrames2[i], 0, "effect" + effId, 0, frames2, "Img/effect/");
                    }
                }
                if (loadMode == 0) {
                    this.loadProgress += 5;
                } else if (loadMode == 1) {
                    this.level.state += 5;
                }
                this.serviceRepaints();
                // Create LayoutNode objects from monster data
                this.level.spriteCount = this.monsterData.length / 5;
                this.level.sprites = new LayoutNode[this.level.spriteCount];
                // monsterData holds five shorts per sprite: type, column, row, item kind and
                // subtype. pixelX is the column times 8, so column 5 gives 40.
                for (int i = 0; i < this.level.spriteCount; ++i) {
                    final LayoutNode sprite = new LayoutNode();
                    sprite.index = i;
                    sprite.typeId = (byte) this.monsterData[i * 5];
                    sprite.posX = (byte) this.monsterData[i * 5 + 1];
                    sprite.posY = this.monsterData[i * 5 + 2];
                    sprite.itemKind = (byte) this.monsterData[i * 5 + 3];
                    sprite.subtype = this.monsterData[i * 5 + 4];
                    sprite.startX = sprite.posX;
                    sprite.startY = sprite.posY;
                    sprite.pixelX = sprite.posX << 3;
                    sprite.pixelY = 0;
                    sprite.flipped = false;
                    // On stage 4, sprites in rows up to 47 are flipped and placed at (40 - row) ×
                    // 8; row 10 gives 240 and row 45 gives -40.
                    if (sprite.startY <= 47 && this.stageNumber == 4) {
                        sprite.flipped = true;
                        sprite.pixelY = 40 - sprite.startY << 3;
                    }
                    sprite.scale = 1;
                    sprite.size = 8;
                    this.level.sprites[i] = sprite;
                }
                if (loadMode == 0) {
                    this.loadProgress += 5;
                } else if (loadMode == 1) {
                    this.level.state += 5;
                }
                this.serviceRepaints();

                // matching type IDs
                final byte monsterCount2 = (byte) GameCanvas.stageMonsters[stageIndex].length;
                // Each sprite gets the slot of its type in this stage's monster list and copies
                // from that type's stageTable row: columns 2 and 3 are the frame size, 4 to 6 the
                // effect ids, 7 the shot id, and column 8 serves as both hit sizes. A sprite whose
                // type is not in the list is left untouched by this loop.
                for (int i = 0; i < this.level.spriteCount; ++i) {
                    for (int j = 0; j < monsterCount2; ++j) {
                        if (this.level.sprites[i].typeId == GameCanvas.stageMonsters[stageIndex][j]) {
                            final byte monsterType = GameCanvas.stageMonsters[stageIndex][j];
                            this.level.sprites[i].slot = (byte) j;
                            this.level.sprites[i].frameW = GameCanvas.stageTable[monsterType * 11 + 2];
                            this.level.sprites[i].frameH = GameCanvas.stageTable[monsterType * 11 + 3];
                            this.level.sprites[i].shotA = (byte) GameCanvas.stageTable[monsterType * 11 + 4];
                            this.level.sprites[i].shotB = (byte) GameCanvas.stageTable[monsterType * 11 + 5];
                            this.level.sprites[i].shotC = (byte) GameCanvas.stageTable[monsterType * 11 + 6];
                            this.level.sprites[i].hitW = GameCanvas.stageTable[monsterType * 11 + 8];
                            this.level.sprites[i].hitH = GameCanvas.stageTable[monsterType * 11 + 8];
                            this.level.sprites[i].spriteId = (byte) GameCanvas.stageTable[monsterType * 11 + 7];

                            if (monsterType == 1) {
                                // Type 1 gets a random speed from 50 to 70 inclusive.
                                this.level.sprites[i].speed = (byte) GameCanvas.random(50, 70);
                            } else if (monsterType == 59) {
                                // Type 59 overrides the table's frame size by subtype: 39x9 for
                                // subtype 1 and 16x36 for 2 or 3; other subtypes keep the table
                                // size.
                                if (this.level.sprites[i].subtype == 1) {
                                    this.level.sprites[i].frameW = 39;
                                    this.level.sprites[i].frameH = 9;
                                } else if (this.level.sprites[i].subtype == 2 || this.level.sprites[i].subtype == 3) {
                                    this.level.sprites[i].frameW = 16;
                                    this.level.sprites[i].frameH = 36;
                                }
                            }
                        }
                    }
                }

                // index LayoutNode weapon effect array
                final byte shotCount2 = (byte) GameCanvas.stageShots[stageIndex].length;
                // groupIndex is the position of the sprite's shot id in this stage's shot list; if
                // the id appeared more than once, the last match would win.
                for (int i = 0; i < this.level.spriteCount; ++i) {
                    for (int j = 0; j < shotCount2; ++j) {
                        if (this.level.sprites[i].spriteId == GameCanvas.stageShots[stageIndex][j]) {
                            this.level.sprites[i].groupIndex = (byte) j;
                        }
                    }
                }

                // index LayoutNode explosion effect array
                final byte effType3 = (byte) GameCanvas.stageEffects[stageIndex].length;
                // shotIndexA..C are the positions of the sprite's three effect ids in this stage's
                // effect list, each matched separately.
                for (int i = 0; i < this.level.spriteCount; ++i) {
                    for (int j = 0; j < effType3; ++j) {
                        if (this.level.sprites[i].shotA == GameCanvas.stageEffects[stageIndex][j]) {
                            this.level.sprites[i].shotIndexA = (byte) j;
                        }
                        if (this.level.sprites[i].shotB == GameCanvas.stageEffects[stageIndex][j]) {
                            this.level.sprites[i].shotIndexB = (byte) j;
                        }
                        if (this.level.sprites[i].shotC == GameCanvas.stageEffects[stageIndex][j]) {
                            this.level.sprites[i].shotIndexC = (byte) j;
                        }
                    }
                }
                break;
            case 62:
                // Ten drop-item groups of two frames each. Groups 0..3 read frames 2i and 2i+1 of
                // dropItem.mpng, so group 2 reads frames 4 and 5. Groups 4..9 all share the first
                // two frames of sp.epg.
                this.level.dropItemImages = new Image[10][];
                for (int i = 0; i < 4; ++i) {
                    this.level.dropItemImages[i] = new Image[2];
                    this.loadFrames(this.level.dropItemImages[i], 0, "dropItem", i << 1, (i << 1) + 1, "Img/");
                }
                this.spriteSheet.load("Img/sp.epg");
                final Image[] spImages = this.spriteSheet.getFramesByColumn();
                for (int i = 4; i < 10; ++i) {
                    this.level.dropItemImages[i] = new Image[2];
                    this.level.dropItemImages[i][0] = spImages[0];
                    this.level.dropItemImages[i][1] = spImages[1];
                }
                this.spriteSheet.release();
                break;
        }
        // Every call ends by dropping monsterData, whichever action ran.
        this.monsterData = null;
    }

    /**
     * Reads a .mpng file of back-to-back images, each a 2-byte little-endian length followed by
     * that many bytes. Frames 0 through endFrame inclusive are read in order; those before
     * startFrame are skipped, and frame f goes to slot frameTotal + f - startFrame. With
     * startFrame 2, endFrame 3 and frameTotal 0, frames 2 and 3 land in slots 0 and 1. Any
     * exception, such as a missing resource or a slot past the array, ends the read quietly and
     * keeps the slots already filled.
     */
    public final void loadFrames(final Image[] sprites, final int frameTotal, final String prefix, final int startFrame,
                                 final int endFrame, final String basePath) {
        try {
            final InputStream is = this.getClass().getResourceAsStream(basePath + prefix + ".mpng");
            for (int frame = 0; frame <= endFrame; ++frame) {
                final int length = is.read() | is.read() << 8;
                final byte[] data = new byte[length];
                is.read(data, 0, length);
                if (frame > startFrame - 1) {
                    sprites[frameTotal + frame - startFrame] = Image.createImage(data, 0, length);
                }
            }
            is.close();
            return;
        } catch (Exception ex) {
            return;
        }
    }

    /**
     * Degrees are expected in 0..360; the table holds cos-like values scaled by 1000, with index 0
     * = 1000 and index 90 = 0. Quadrant folding mirrors the index back into 0..90, e.g. 120 reads
     * cosTable[60] = 500 and negates it to -500. Input outside 0..360 indexes past the table.
     */
    public final int cosDeg(int degrees) {
        // Further quadrants: 240 reads cosTable[60] and negates it to -500, 300 reads cosTable[60]
        // as 500, and 360 reads cosTable[0] = 1000.
        if (degrees >= 0 && degrees <= 90) {
            return this.cosTable[degrees];
        } else if (degrees > 90 && degrees <= 180) {
            return -this.cosTable[180 - degrees];
        } else if (degrees > 180 && degrees <= 270) {
            return -this.cosTable[degrees - 180];
        } else {
            return this.cosTable[360 - degrees];
        }
    }

    public final int sinDeg(final int n) {
        // Shifts by -90 and wraps into 0..359 so cosDeg sees a valid index, e.g. n = 0 gives 270,
        // which reads cosTable[90] = 0. Negative n below -270 would still go out of range.
        return this.cosDeg((n - 90 + 360) % 360);
    }

    /**
     * Reads /dat/mon<index>.dat as big-endian shorts: a count, then that many values. A failure
     * prints a stack trace and returns null.
     */
    final short[] loadMonsterData(final int stageIndex) {
        try {
            final InputStream inputStream = this.getClass().getResourceAsStream("/dat/mon" + stageIndex + ".dat");
            final DataInputStream dataInputStream = new DataInputStream(inputStream);
            final short[] array = new short[dataInputStream.readShort()];
            for (int short1 = array.length, i = 0; i < short1; ++i) {
                array[i] = dataInputStream.readShort();
            }
            dataInputStream.close();
            return array;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    
    /**
     * Writes ten ints in a fixed order (save flag, stage, weapon type, weapon level, score, bombs,
     * lives, progress, hint level, coins) to record 1 of the "oz" store. loadSettings reads them
     * back in the same order, so the two must change together.
     */
    public final void saveSettings() {
        try {
            final RecordStore recordStore = RecordStore.openRecordStore("oz", true);
            final ByteArrayOutputStream out = new ByteArrayOutputStream();
            final DataOutputStream data = new DataOutputStream(out);
            data.writeInt(this.hasSave ? 1 : 0);
            data.writeInt(this.stageNumber);
            data.writeInt(this.weaponType);
            data.writeInt(this.weaponLevel);
            data.writeInt(this.score);
            data.writeInt(this.bombs);
            data.writeInt(this.lives);
            data.writeInt(this.progress);
            data.writeInt(this.hintLevel);
            data.writeInt(GameCanvas.coins);
            final byte[] values = out.toByteArray();
            if (recordStore.getNumRecords() != 0) {
                recordStore.setRecord(1, values, 0, values.length);
            } else {
                recordStore.addRecord(values, 0, values.length);
            }
            recordStore.closeRecordStore();
            data.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * An empty store sets new-game defaults (stage 5, 3 bombs, 3 lives, 3 coins) and leaves
     * hasSave as it is. Otherwise every field except the flag and score is narrowed to a byte on
     * reading, so values round-trip only within -128..127. Errors are ignored.
     */
    public final void loadSettings() {
        try {
            RecordStore recordStore = RecordStore.openRecordStore("oz", true);
            if (recordStore.getNumRecords() == 0) {
                this.stageNumber = 5;
                this.score = 0;
                this.weaponType = 0;
                this.weaponLevel = 0;
                this.bombs = 3;
                this.lives = 3;
                this.progress = 0;
                this.hintLevel = 0;
                GameCanvas.coins = 3;
            } else {
                final DataInputStream data = new DataInputStream(new ByteArrayInputStream(recordStore.getRecord(1)));
                if (data.readInt() == 1) {
                    this.hasSave = true;
                } else {
                    this.hasSave = false;
                }
                this.stageNumber = (byte) data.readInt();
                this.weaponType = (byte) data.readInt();
                this.weaponLevel = (byte) data.readInt();
                this.score = data.readInt();
                this.bombs = (byte) data.readInt();
                this.lives = (byte) data.readInt();
                this.progress = (byte) data.readInt();
                this.hintLevel = (byte) data.readInt();
                GameCanvas.coins = (byte) data.readInt();
                data.close();
            }
            recordStore.closeRecordStore();
        } catch (Exception ex) {
        }
    }

    /**
     * Reads five name and score pairs (a UTF string, then an int) from record 1 of the "xx" store;
     * with no record, the default table stays.
     */
    public static void loadScores() {
        try {
            RecordStore recordStore = RecordStore.openRecordStore("xx", true);
            if (recordStore.getNumRecords() > 0) {
                final DataInputStream data = new DataInputStream(new ByteArrayInputStream(recordStore.getRecord(1)));
                for (int i = 0; i < 5; ++i) {
                    GameCanvas.names[i] = data.readUTF();
                    GameCanvas.scoreValues[i] = data.readInt();
                }
                data.close();
            } else {
                recordStore.getNumRecords();
            }
            recordStore.closeRecordStore();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Writes the five pairs in the layout loadScores reads, replacing record 1 or adding it;
     * errors are ignored.
     */
    public static void saveScores() {
        try {
            final RecordStore recordStore = RecordStore.openRecordStore("xx", true);
            final ByteArrayOutputStream out = new ByteArrayOutputStream();
            final DataOutputStream data = new DataOutputStream(out);
            for (int i = 0; i < 5; ++i) {
                data.writeUTF(GameCanvas.names[i]);
                data.writeInt(GameCanvas.scoreValues[i]);
            }
            final byte[] values = out.toByteArray();
            if (recordStore.getNumRecords() != 0) {
                recordStore.setRecord(1, values, 0, values.length);
            } else {
                recordStore.addRecord(values, 0, values.length);
            }
            data.close();
            recordStore.closeRecordStore();
        } catch (Exception ex) {
        }
    }

    /**
     * Puts the score above the first entry it strictly beats, shifts lower entries down one and
     * drops the last. With the default table, 10000 beats 9985 at index 2: entries 2 and 3 move to
     * 3 and 4, 7526 falls off, and 2 is returned. A score equal to an entry goes below it, and one
     * that beats none returns -1 and changes nothing.
     */
    public static int insertScore(String name, int score) {
        for (int i = 0; i < GameCanvas.names.length; ++i) {
            if (GameCanvas.scoreValues[i] < score) {
                System.arraycopy(GameCanvas.names, i, GameCanvas.names, i + 1, GameCanvas.names.length - i - 1);
                System.arraycopy(GameCanvas.scoreValues, i, GameCanvas.scoreValues, i + 1, GameCanvas.scoreValues.length - i - 1);
                GameCanvas.names[i] = name;
                GameCanvas.scoreValues[i] = score;
                return i;
            }
        }
        return -1;
    }

    /**
     * Loads /Img/<name>.png and returns null if it cannot be read.
     */
    public static Image loadImage(final String name) {
        Image image = null;
        try {
            image = Image.createImage("/Img/" + name + ".png");
        } catch (IOException ex) {
        }
        return image;
    }

    /**
     * Called when the canvas is hidden; pauses the game
     */
    public final void hideNotify() {
        // Besides pausing, this stops all sounds and the music of a menu in state 7. The canvas
        // stays paused until key code -5 is pressed.
        paused = true;
        GameLevel.counter = 100;
        soundManager.stopAll();
        if (this.menu != null && this.menu.state == 7) {
            this.menu.scene.stopMusic();
        }
    }

    /**
     * restores canvas to active
     */
    public final void showNotify() {
        // Sends a release for the last pressed key, so a key held when the canvas was hidden is
        // not treated as still down; it does not unpause.
        GameLevel.counter = 100;
        keyReleased(lastKey);
    }

    /**
     * Seeded once from the clock when the class loads and shared by every caller.
     */
    private static long seed = System.currentTimeMillis();
    public static int random(final int min, final int max) {
        // A linear congruential step; bits 16..30 give n in 0..32767, which is reduced into
        // min..max inclusive, so random(50, 70) returns n % 21 + 50. Reversed bounds are swapped,
        // and equal bounds return that value.
        GameCanvas.seed = GameCanvas.seed * 214013L + 2531011L;
        final long n = GameCanvas.seed >> 16 & 0x7FFFL;
        long n2;
        if (min < max) {
            n2 = n % (max - min + 1) + min;
        } else {
            n2 = n % (min - max + 1) + max;
        }
        return (int) n2;
    }
    /**
     * Filled by the constructor.
     */
    Image[] helpImages;
    /** Sound volume 0..4; 0 is silent. */
    static int volumeLevel;
    static int flagToggle;
    /** Drawn on either side of the help page number. */
    String[] buttonLabels = new String[]{"<", ">"};
    /** The portal page of menu row 3; the splash screen sets it. */
    String pendingUrl;
    /**
     * Open the game center over the game: scoreScreen goes online (the splash's "go online" and
     * state 10's network prompt: sign-in and the community), onlineScreen the more-games page
     * (menu row 4, once online). GameState.stop() shows this canvas again.
     */
    Link scoreScreen = new Link(true);
    Link onlineScreen = new Link(false);

    /**
     * Opens the game centre; signIn picks the GameState.start overload that also takes the
     * connectivity object.
     */
    final class Link {
        private final boolean signIn;

        Link(boolean signIn) {
            this.signIn = signIn;
        }

        void show() {
            if (this.signIn) {
                GameState.start(app, connectivity);
            } else {
                GameState.start(app);
            }
        }
    }
    /**
     * Created by the constructor and passed to GameState when a sign-in Link is shown.
     */
    public Connectivity connectivity;
    ResourceCache cache;
    /**
     * 0 after construction and 1 once startGame has built a level.
     */
    int startPhase;
    public boolean exitHandled;
    /**
     * Loading-dot step, 0..5.
     */
    private int loadDots;
    /**
     * Set from the first int of the settings record and set true by a story start; initScreen uses
     * it to choose the menu's first selected item.
     */
    boolean hasSave;
    public byte weaponLevel;
    private int lastKey;
    /**
     * 64 rows of 11 values, one row per monster type 0..63. Columns used here: 0 frame count, 2
     * and 3 frame width and height, 4 to 6 effect ids, 7 shot id, 8 hit size.
     */
    public static final short[] stageTable;
    /**
     * One list per stage, indexed by stageNumber - 1; a type's position in its list is the slot of
     * its frame array.
     */
    static final byte[][] stageMonsters;
    /**
     * Five shorts per sprite, filled by loadMonsterData and dropped at the end of loadStageAssets.
     */
    public short[] monsterData;
    /**
     * Shot ids per stage; the position of a sprite's shot id in its list becomes the sprite's
     * groupIndex.
     */
    static final byte[][] stageShots;
    /**
     * Five values per shot id, for 24 ids; the first value of each group is the frame count.
     */
    static final byte[] effectSpec;
    /**
     * Two values per effect id, for 17 ids; the first value of each pair is the frame count.
     */
    static final byte[] effectSizes;
    /** Effect types for each level */
    static final byte[][] stageEffects;
    /**
     * Filled in the constructor and read by cosDeg.
     */
    public int[] cosTable;
    public int[] tanTable;
    /**
     * Row selectors: typeA picks the row of the type-1 sheet and fills cachedIndexA, typeB picks
     * the row of the type-20 sheet and fills byteBuffer. loadStageAssets resets both to 0 on every
     * call.
     */
    byte typeA;
    byte typeB;
    /**
     * Current stage, 1..7 for the seven rows of the stage tables; stage n uses index n - 1. The
     * default of 5 matches the new-game default.
     */
    byte stageNumber = 5;
    /**
     * This field and the run fields below are saved to and restored from the settings record.
     */
    public byte progress;
    public int score;
    public byte weaponType;
    public byte bombs;
    public byte lives;


    static {
        // 11 values per monster type
        stageTable = new short[]{
                52, 26, 32, 32, 0, 1, 2, 1, 1, 0, 0,
                52, 26, 32, 32, 0, 1, 2, 1, 1, 390, -1,
                15, 0, 32, 48, 0, 9, 2, 1, 4, 410, -1,
                1, 0, 32, 32, 0, 9, 0, 0, 2, 210, -1,
                1, 0, 40, 40, 0, 9, 0, 0, 2, 230, -1,
                2, 1, 80, 128, 0, 10, 0, 0, 100, 1720, 2,
                2, 1, 48, 72, 12, 9, 11, 9, 20, 810, -1,
                2, 1, 48, 72, 12, 9, 11, 9, 20, 810, -1,
                1, 0, 48, 53, 0, 9, 11, 8, 11, 1490, -1,
                1, 0, 30, 45, 0, 9, 2, 1, 9, 290, -1,
                2, 1, 111, 78, 0, 10, 0, 0, 20, 1530, -1,
                3, 2, 60, 56, 12, 9, 11, 9, 120, 2530, 1,
                2, 1, 32, 32, 0, 9, 2, 1, 5, 430, -1,
                1, 0, 48, 53, 0, 10, 0, 0, 1, 0, -1,
                2, 1, 32, 32, 0, 9, 0, 0, 5, 200, -1,
                2, 1, 50, 43, 0, 9, 2, 1, 11, 740, -1,
                2, 1, 70, 64, 0, 10, 0, 0, 20, 1530, -1,
                2, 1, 32, 32, 0, 9, 2, 1, 4, 410, -1,
                2, 1, 64, 64, 0, 10, 11, 9, 19, 830, -1,
                1, 0, 36, 45, 0, 10, 0, 0, 5, 100, -1,
                14, 0, 32, 32, 0, 1, 2, 1, 1, 430, -1,
                4, 2, 64, 56, 13, 1, 2, 12, 10, 500, -1,
                3, 0, 17, 36, 0, 0, 7, 14, 100, 0, -1,
                3, 0, 17, 36, 0, 0, 7, 13, 100, 0, -1,
                3, 1, 49, 36, 0, 1, 2, 1, 5, 1310, -1,
                2, 0, 56, 48, 0, 0, 0, 0, 100, 0, -1,
                1, 0, 56, 48, 0, 0, 0, 0, 100, 0, -1,
                6, 3, 32, 32, 0, 1, 2, 1, 5, 480, -1,
                2, 1, 25, 22, 0, 1, 2, 1, 3, 100, -1,
                3, 1, 120, 91, 0, 10, 0, 0, 20, 1530, -1,
                5, 0, 66, 65, 0, 10, 11, 9, 10, 790, -1,
                2, 1, 56, 52, 0, 9, 11, 8, 7, 230, -1,
                2, 1, 120, 40, 0, 1, 11, 16, 10, 840, -1,
                1, 0, 64, 64, 0, 0, 0, 0, 100, 0, -1,
                1, 0, 64, 40, 0, 0, 0, 0, 100, 0, -1,
                1, 0, 32, 64, 0, 0, 0, 0, 100, 0, -1,
                2, 0, 128, 128, 0, 0, 0, 0, 100, 0, -1,
                2, 1, 68, 78, 0, 10, 2, 1, 10, 450, -1,
                3, 0, 27, 51, 0, 10, 2, 1, 10, 400, -1,
                2, 0, 126, 32, 0, 10, 2, 1, 10, 840, -1,
                2, 0, 88, 45, 0, 10, 2, 12, 10, 560, -1,
                6, 3, 32, 64, 0, 9, 0, 0, 15, 230, -1,
                2, 1, 38, 38, 0, 9, 2, 12, 10, 580, -1,
                2, 0, 80, 96, 0, 9, 2, 19, 10, 830, -1,
                3, 0, 64, 64, 0, 9, 2, 17, 10, 1190, -1,
                4, 0, 32, 64, 0, 9, 2, 19, 10, 400, -1,
                7, 2, 48, 64, 0, 9, 11, 9, 4, 930, -1,
                2, 0, 80, 30, 0, 9, 2, 18, 4, 530, -1,
                2, 0, 53, 28, 0, 9, 2, 18, 4, 530, -1,
                1, 0, 95, 64, 0, 0, 0, 0, 100, 0, -1,
                12, 6, 32, 32, 0, 0, 0, 1, 20, 780, -1,
                1, 0, 72, 48, 0, 0, 0, 0, 100, 1530, -1,
                5, 0, 40, 35, 0, 14, 0, 0, 10, 100, -1,
                7, 0, 36, 36, 0, 9, 11, 9, 4, 450, -1,
                6, 0, 64, 100, 0, 9, 11, 9, 10, 1310, -1,
                9, 0, 64, 64, 0, 0, 0, 0, 1, 0, -1,
                1, 0, 10, 10, 0, 0, 0, 0, 1, 0, -1,
                5, 0, 30, 30, 0, 1, 11, 1, 4, 470, -1,
                1, 0, 30, 30, 0, 1, 0, 0, 1, 210, -1,
                8, 0, 48, 40, 0, 0, 0, 0, 100, 0, -1,
                4, 0, 64, 40, 0, 0, 0, 0, 100, 0, -1,
                3, 0, 64, 64, 0, 0, 0, 0, 100, 100, -1,
                2, 1, 61, 72, 0, 0, 2, 17, 120, 800, -1,
                4, 2, 116, 108, 0, 0, 11, 9, 240, 1670, -1};
        // Seven stage lists, each starting with type 1, whose frames come from the level's first
        // shared sheet.
        stageMonsters = new byte[][]{{1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11}, {1, 2, 3, 4, 8, 9, 10, 12, 13, 14, 15, 16, 17, 18, 19}, {1, 3, 4, 20, 21, 22, 23, 24, 25, 26, 27, 28, 60}, {1, 2, 3, 4, 20, 29, 30, 31, 32, 49, 57, 61, 62, 63}, {1, 3, 4, 33, 34, 35, 36, 48, 47, 50}, {1, 3, 4, 20, 25, 26, 37, 38, 39, 40, 41, 51, 57, 59}, {1, 3, 4, 20, 24, 29, 30, 42, 43, 44, 45, 46, 52, 54, 55, 56}};
        // Every stage list ends with shots 22 and 23. Shot 19, which has its own frame assembly,
        // appears only for stages 5 and 7.
        stageShots = new byte[][]{{1, 2, 3, 4, 5, 6, 7, 8, 9, 22, 23}, {1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11, 22, 23}, {1, 2, 3, 4, 5, 6, 7, 8, 9, 12, 13, 14, 15, 22, 23}, {1, 2, 3, 4, 5, 6, 7, 8, 9, 12, 13, 14, 15, 16, 17, 22, 23}, {1, 2, 3, 4, 5, 6, 7, 8, 9, 12, 13, 14, 15, 16, 18, 19, 22, 23}, {1, 2, 3, 4, 5, 6, 7, 8, 9, 12, 13, 14, 15, 16, 20, 22, 23}, {1, 2, 3, 4, 5, 6, 7, 8, 9, 12, 13, 14, 15, 16, 17, 19, 21, 22, 23}};
        // Groups of five for shot ids 0..23; shot 2 reads index 10 and gets 5 frames, although
        // shots 2, 3 and 19 size their arrays from their sheets instead.
        effectSpec = new byte[]{1, 7, 6, 3, 1, 2, 7, 6, 3, 1, 5, 16, 16, 7, 1, 4, 16, 16, 7, 2, 1, 16, 16, 7, 3, 3, 16, 16, 8, 1, 3, 16, 16, 8, 2, 3, 16, 24, 8, 3, 3, 10, 30, 8, 1, 2, 13, 15, 8, 1, 1, 5, 17, 8, 1, 1, 24, 24, 7, 1, 1, 8, 8, 2, 1, 1, 8, 8, 2, 1, 1, 8, 8, 2, 1, 9, 32, 32, 8, 1, 1, 8, 39, 8, 1, 1, 4, 8, 8, 1, 3, 16, 16, 8, 1, 5, 32, 32, 8, 1, 4, 16, 16, 8, 1, 3, 13, 13, 8, 1, 3, 24, 24, 8, 10, 5, 16, 16, 8, 10};
        // Pairs for effect ids 0..16; effect 15 reads index 30 and gets 6 frames.
        effectSizes = new byte[]{4, 4, 4, 4, 1, 1, 1, 1, 4, 4, 1, 1, 1, 1, 1, 1, 1, 1, 2, 2, 2, 2, 1, 1, 3, 3, 1, 10, 4, 4, 6, 6, 4, 4};
        // Every stage uses effects 1..12 and 15; effect 13 joins from stage 3 on, and 14 and 16
        // appear only in stage 5.
        stageEffects = new byte[][]{{1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11, 12, 15}, {1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11, 12, 15}, {1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11, 12, 13, 15}, {1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11, 12, 13, 15}, {1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11, 12, 13, 14, 15, 16}, {1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11, 12, 13, 15}, {1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11, 12, 13, 15}};
    }
}
