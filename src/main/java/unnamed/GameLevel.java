package unnamed;

import java.io.DataInputStream;
import java.io.IOException;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * One stage of the action game. GameCanvas builds it in startGame and drives it as its Listener:
 * update() is the per-frame update, paint() the per-frame draw, keyPressed(key) a key press and
 * keyReleased(key) a key release.
 *
 * The stage map is /dat/map{stage}.dat, read by loadLevel(byte) with a DataInputStream:
 * four id lists, each a byte count and that many bytes (tile_, stoptile_, droptile_ and
 * hightile_ image ids under /Img/tile/), then short mapWidth, short rows, rows * mapWidth shorts
 * of cells (row 0 is the bottom row, where the stage starts), then short recordCount and
 * recordCount * 5 shorts for layoutMode3. A cell below 0 is empty; otherwise cell / 1000 picks the
 * tile_ image and cell % 1000 the 8 x 8 square in it, counted row by row.
 *
 * Play (gamePhase 0): the player walks on 2/4/6/8 or the arrows and fires upward by itself; walking
 * up past SCROLL_LINE scrolls the map until its top row shows. 5/OK drops a bomb (GameCanvas.bombs
 * of them), the left soft key opens the menu, the right soft key pauses. The units of
 * /dat/mon{stage-1}.dat enter as their map row comes into view; they take the damage of the
 * player's shots (effectSpec field 4) off their hit points (stageTable field 8), fire their shot
 * (stageTable field 7) at the player, give stageTable field 9 as score and leave the item their
 * record's itemKind names, which the player picks up by touching it. A hit takes one of the
 * player's FULL_HEALTH energy; at none the player dies and GameCanvas.lives goes down.
 * Other states: 9 the story, 5 the end of the stage: game over, or cleared (stageCleared).
 * During a replay (GameCanvas.demoMode) the keys come from ByteTables instead.
 */
final class GameLevel implements Listener {
    /** Rows and columns are 8 px; a 240 x 320 view shows 30 x 40 of them. */
    static final int CELL = 8;
    /** The view scrolls instead of the player moving up above this line. */
    private static final int SCROLL_LINE = 120;
    /**
     * Energy units: drawHud draws one 8 px bar, 10 px apart, per unit, so 5 spans 48 px.
     */
    private static final int FULL_HEALTH = 5;
    /** Frames between the player's shots, and between a unit's shots when its speed is 0. */
    private static final int FIRE_TICKS = 5;
    /**
     * Used when a unit's speed is 0 or below; otherwise speed is its interval.
     */
    private static final int UNIT_FIRE_TICKS = 60;
    /** Damage a bomb does to each unit on screen: the highest shot damage of effectSpec. */
    private static final int BOMB_DAMAGE = 10;
    /**
     * drawStory lifts the ship 2 px a frame, so by frame 184 it has risen 368 px; OK or 5 ends the
     * story sooner.
     */
    private static final int STORY_FRAMES = 184;
    /**
     * The end box stands this many frames before the stage moves on or the continue prompt comes
     * up.
     */
    private static final int END_FRAMES = 60;

    private GameCanvas game;
    static int counter;
    /** [2] is the stage score that boss kills add to. */
    static int[] scores = new int[3];

    int frameCounter;
    int phase;
    /** Counts of the tile_, stoptile_, droptile_ and hightile_ images the map names. */
    int mode;
    int spriteSetCount;
    int dropTileCount;
    int animIndex;
    /** Background load progress, advanced by loadStageAssets with loadMode 1. */
    int state;
    int spriteCount;
    /** Size of the enemies and entities arrays. */
    int entityCount = 20;
    /** Rows scrolled since the stage start. */
    int scrollRow;
    int mapWidth;
    int mapRows;
    int tick;
    int menuChoice;
    int combo;
    byte direction;
    byte gamePhase;
    boolean paused;
    boolean inputEnabled;
    boolean finished;
    /** Set once the stage's boss is dead. */
    boolean stageCleared;
    /** Set by the stage 3 boss while its arm is out: the view does not scroll. */
    boolean scrollLocked;

    byte[] bulletData;
    byte[] counts;
    byte[] dropTileIds;
    byte[] tileData;
    byte[] cachedIndexA = new byte[48];
    byte[] byteBuffer = new byte[48];
    short[] tiles;
    short[] layoutMode3;

    Image[] tileImages2;
    Image[] bulletImages;
    Image[] enemyImages;
    Image[] highTiles;
    Image[] effectImages;
    Image[] effectImages2;
    Image[] images;
    Image[] extraFrames;
    Image[] bulletImages2 = new Image[12];
    Image[][] animationSets;
    Image[][] animFrames;
    Image[][] animFrames2;
    Image[][] dropItemImages;
    SpriteSheet spriteSheetA = new SpriteSheet();
    SpriteSheet spriteSheetB = new SpriteSheet();

    LayoutNode[] sprites;
    /** Enemy units (hit points above 0) and enemy shots; a free slot is null. */
    LayoutNode[] enemies;
    /** The player's shots. */
    LayoutNode[] entities;
    /** Effects made by spawnEffect. */
    private LayoutNode[] effects;
    Actor player;

    /** Pixels scrolled since the stage start; scrollRow is this / CELL. */
    private int scrollY;
    private boolean menuOpen;
    private int menuIndex;
    /** Set by a key during a replay or by the menu; the next update leaves the stage. */
    private boolean leaving;
    /** A bomb asked for by a key, dropped by the next update. */
    private boolean bombKey;
    private int flash;
    private int lastReplayKey;

    GameLevel(GameCanvas game) {
        this.game = game;
    }

    /** Drops everything the stage holds; GameCanvas.initScreen calls it when leaving the stage. */
    public final void dispose() {
        this.release();
        this.sprites = null;
        this.player = null;
        this.tiles = null;
        this.layoutMode3 = null;
        GameCanvas.soundManager.stopAll();
    }

    /** Frees the images and units of the stage loaded last, before the next one loads. */
    public final void release() {
        this.tileImages2 = null;
        this.bulletImages = null;
        this.enemyImages = null;
        this.highTiles = null;
        this.effectImages = null;
        this.effectImages2 = null;
        this.images = null;
        this.extraFrames = null;
        this.animationSets = null;
        this.animFrames = null;
        this.animFrames2 = null;
        this.dropItemImages = null;
        this.spriteSheetA.release();
        this.spriteSheetB.release();
        this.enemies = null;
        this.entities = null;
        this.effects = null;
        System.gc();
    }

    /** Reads the stage map /dat/map{stage}.dat (format in the class comment). */
    public final void loadLevel(byte stage) {
        try {
            // The reads must follow the file order exactly; the four list lengths are kept in
            // mode, spriteSetCount, dropTileCount and animIndex.
            final DataInputStream in = new DataInputStream(this.getClass().getResourceAsStream("/dat/map" + stage + ".dat"));
            this.bulletData = readIds(in);
            this.mode = this.bulletData.length;
            this.counts = readIds(in);
            this.spriteSetCount = this.counts.length;
            this.dropTileIds = readIds(in);
            this.dropTileCount = this.dropTileIds.length;
            this.tileData = readIds(in);
            this.animIndex = this.tileData.length;
            this.mapWidth = in.readShort();
            this.mapRows = in.readShort();
            // Cells are stored row by row from the bottom row; drawMap reads cell (row, col) at
            // row * mapWidth + col.
            this.tiles = new short[this.mapWidth * this.mapRows];
            for (int i = 0; i < this.tiles.length; ++i) {
                this.tiles[i] = in.readShort();
            }
            this.layoutMode3 = new short[in.readShort() * 5];
            for (int i = 0; i < this.layoutMode3.length; ++i) {
                this.layoutMode3[i] = in.readShort();
            }
            in.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    private static byte[] readIds(DataInputStream in) throws IOException {
        // The count is one unsigned byte, so a list holds 0 to 255 ids.
        final byte[] ids = new byte[in.readUnsignedByte()];
        in.readFully(ids);
        return ids;
    }

    /** Makes the unit slots of a stage. */
    public final void loadTileSet(byte stage) {
        this.enemies = new LayoutNode[this.entityCount];
        this.entities = new LayoutNode[this.entityCount];
        this.effects = new LayoutNode[this.entityCount];
        this.items = new LayoutNode[this.entityCount];
    }

    /**
     * Loads the stage's monster, shot and effect frames and builds sprites from the monster data
     * GameCanvas holds; loadMode 0 advances the loading screen, 1 this level's own state.
     */
    public final void sendEvent(int stageIndex, int loadMode) {
        this.game.loadStageAssets(60, stageIndex, loadMode);
    }

    /** Background load of the current stage's data (AsyncRunner). */
    public final void loadLevel() {
        // stageNumber counts from 1; the data tables count from 0.
        this.game.monsterData = this.game.loadMonsterData(this.game.stageNumber - 1);
        this.sendEvent(this.game.stageNumber - 1, 1);
    }

    /** Makes the player in the middle column of the map; GameCanvas then sets its row. */
    public final void placeHero(byte stage) {
        this.player = new Actor();
        this.player.width = this.player.size;
        this.player.height = this.player.size;
        this.player.health = FULL_HEALTH;
        // Example: a 30-column map and a 32 px wide player (4 columns) give column (30 - 4) / 2 =
        // 13.
        this.player.rowX = (this.mapWidth - this.player.width / CELL) / 2;
    }

    /** Starts the stage at its bottom row. */
    public final void startStage(byte stage) {
        this.scrollY = 0;
        this.scrollRow = 0;
        this.tick = 0;
        this.stageCleared = false;
        this.paused = false;
        this.scrollLocked = false;
        // scores[2] holds the boss score until nextStage adds it to game.score, so starting the
        // stage again drops it.
        GameLevel.scores[2] = 0;
    }

    /**
     * Puts the player back, standing, on map column column and row row (counted from the bottom,
     * like the map), at the matching place in the view.
     */
    public final void resetPlayer(int column, int row) {
        this.player.rowX = column;
        this.player.rowY = row;
        this.player.screenX = column * CELL;
        // The player's bottom edge sits row * CELL above the map bottom. Example: screen 320, row
        // 2, scrollY 0, height 32 gives screenY 320 - 16 - 32 = 272.
        this.player.screenY = this.game.screenHeight - (row * CELL - this.scrollY) - this.player.height;
        this.player.state2 = 0;
        this.player.timer = 0;
        this.player.moveState = 0;
        this.player.facing = this.direction;
    }

    /** 9 is the story before play, 0 play, 5 the stage's end (game over, or cleared when stageCleared), silent on resume. */
    public final void setPlayState(byte playState) {
        this.gamePhase = playState;
        // Each phase's timers (STORY_FRAMES, END_FRAMES, the replay track) count from the moment
        // it is set.
        this.frameCounter = 0;
    }

    /** Starts a unit's animation at its first frame. */
    public final void setSpriteFrameIndex(LayoutNode node) {
        node.frame = 0;
    }

    /**
     * Sets a shot's per-tick velocity (velocityX, velocityY) from the offset it keeps to its
     * target in nextAction/itemCount: 3 px a tick along the longer axis, towards the target.
     */
    public final void updateDrawOffsets(LayoutNode node) {
        final int dx = Math.abs(node.nextAction);
        final int dy = Math.abs(node.itemCount);
        // Example: nextAction 30 and itemCount -60 give d 60, velocityX -1 (-90 / 60, cut toward
        // zero) and velocityY 3.
        final int d = dx > dy ? dx : dy;
        if (d == 0) {
            // no offset (heading 8): straight down
            node.velocityX = 0;
            node.velocityY = 3;
            return;
        }
        // The offsets are shot minus target, so the minus sign turns the shot toward the target.
        node.velocityX = -node.nextAction * 3 / d;
        node.velocityY = -node.itemCount * 3 / d;
    }

    /** Shows effect effectId (frames animFrames2[slot]) centred on (x, y), in the first free effect slot. */
    public final void spawnEffect(LayoutNode owner, byte effectId, byte slot, int x, int y) {
        final LayoutNode effect = new LayoutNode();
        effect.typeId = effectId;
        effect.slot = slot;
        effect.screenX = x;
        effect.screenY = y;
        effect.frame = 0;
        // With every slot taken the effect is not shown.
        for (int i = 0; i < this.effects.length; ++i) {
            if (this.effects[i] == null) {
                this.effects[i] = effect;
                return;
            }
        }
    }

    /** True when the rectangles (x1, y1, w1, h1) and (x2, y2, w2, h2) overlap. */
    static boolean intersects(int x1, int y1, int w1, int h1, int x2, int y2, int w2, int h2) {
        // The tests are strict, so rectangles that only share an edge do not overlap.
        return x1 < x2 + w2 && x2 < x1 + w1 && y1 < y2 + h2 && y2 < y1 + h1;
    }

    /** Removes every enemy unit and shot (a boss's death clears the screen). */
    public final void clearUnits() {
        for (int i = 0; i < this.enemies.length; ++i) {
            this.enemies[i] = null;
        }
    }

    /**
     * Adds a unit of monster type typeId at (x, y) on the screen, in the first free enemy slot,
     * with the map fields of a /dat/mon record and the type's fields of GameCanvas's tables.
     */
    public final void addUnit(byte typeId, int posX, int posY, byte itemKind, short subtype, int x, int y, byte size, byte flipped, byte scale) {
        final LayoutNode node = new LayoutNode();
        node.typeId = typeId;
        node.posX = posX;
        node.posY = posY;
        node.itemKind = itemKind;
        node.subtype = subtype;
        node.screenX = x;
        node.screenY = y;
        node.size = size;
        node.flipped = flipped != 0;
        node.scale = scale;
        final int stage = this.game.stageNumber - 1;
        // stageTable has 11 fields per type: 2 and 3 the frame size, 4 to 6 effect ids, 7 the
        // shot, 8 hit points, 9 the score.
        final int t = typeId * 11;
        // indexOf gives 0 for an id missing from the list, so such an id falls back to the first
        // entry's frames.
        node.slot = indexOf(GameCanvas.stageMonsters[stage], typeId);
        node.frameW = GameCanvas.stageTable[t + 2];
        node.frameH = GameCanvas.stageTable[t + 3];
        node.shotA = (byte) GameCanvas.stageTable[t + 4];
        node.shotB = (byte) GameCanvas.stageTable[t + 5];
        node.shotC = (byte) GameCanvas.stageTable[t + 6];
        node.spriteId = (byte) GameCanvas.stageTable[t + 7];
        node.hitW = GameCanvas.stageTable[t + 8];
        // hitW is the hit point count; putUnit copies it to health.
        node.hitH = node.hitW;
        node.groupIndex = indexOf(GameCanvas.stageShots[stage], node.spriteId);
        node.shotIndexA = indexOf(GameCanvas.stageEffects[stage], node.shotA);
        node.shotIndexB = indexOf(GameCanvas.stageEffects[stage], node.shotB);
        node.shotIndexC = indexOf(GameCanvas.stageEffects[stage], node.shotC);
        // With no free slot the unit is not added.
        this.putUnit(node);
    }

    /** Puts a unit into the first free enemy slot with its size and hit points; false when none is free. */
    private boolean putUnit(LayoutNode node) {
        for (int i = 0; i < this.enemies.length; ++i) {
            if (this.enemies[i] == null) {
                // Size and hit points are set anew on every placement, so a unit left waiting by
                // spawnUnits still enters whole.
                node.width = node.frameW;
                node.height = node.frameH;
                node.health = node.hitW;
                node.alive = 1;
                this.enemies[i] = node;
                return true;
            }
        }
        return false;
    }

    private static byte indexOf(byte[] ids, int id) {
        for (int i = 0; i < ids.length; ++i) {
            if (ids[i] == id) {
                return (byte) i;
            }
        }
        return 0;
    }

    /** Per-frame update. */
    public final void update() {
        if (this.player == null) {
            return;
        }
        // Both counters also advance during the story, the end phase and while paused.
        ++this.tick;
        ++this.frameCounter;
        // A menu choice or a key during a replay is acted on here, before any phase runs.
        if (this.leaving) {
            this.leave();
            return;
        }
        switch (this.gamePhase) {
            case 9: {
                if (this.frameCounter > STORY_FRAMES) {
                    this.endStory();
                }
                return;
            }
            case 5: {
                // While offering is set the end phase waits; continueKey clears it.
                if (this.frameCounter <= END_FRAMES || this.offering) {
                    return;
                }
                if (this.stageCleared) {
                    this.nextStage();
                } else if (!this.offerContinue()) {
                    this.recordScore(this.game.score + GameLevel.scores[2]);
                    Connectivity.uploadScore(this, this.game.score + GameLevel.scores[2]);
                    this.game.initScreen(false);
                    GameCanvas.soundManager.playMusic(0);
                }
                return;
            }
        }
        if (this.paused || this.menuOpen) {
            return;
        }
        if (GameCanvas.demoMode) {
            if (!this.replayKey()) {
                this.leave();
                return;
            }
        }
        // A bomb asked for by a key drops here, at the start of the frame's update, not inside the
        // key handler.
        if (this.bombKey) {
            this.bombKey = false;
            this.bomb();
        }
        // The player moves and scrolls first, so spawnUnits and the hit tests use this frame's
        // scrollY.
        this.updatePlayer();
        this.spawnUnits();
        this.updateEnemies();
        this.updateShots();
        this.updateEffects();
        this.updateBoss();
        this.updateItems();
        // bossDies sets stageCleared during updateBoss above; the end phase starts in the same
        // frame.
        if (this.stageCleared) {
            GameCanvas.soundManager.stopAll();
            this.setPlayState((byte) 5);
        }
    }

    /**
     * During a replay, takes this frame's key from the stage's ByteTables track as the held key;
     * 5 drops a bomb when it starts. False once the track has ended.
     */
    private boolean replayKey() {
        // Stages 7 and 6 have their own tracks; any other stage uses tableThree.
        final byte[] track = this.game.stageNumber == 7 ? ByteTables.tableOne : this.game.stageNumber == 6 ? ByteTables.tableTwo : ByteTables.tableThree;
        // frameCounter has already gone up, so the first frame of play reads track[0].
        final int i = this.frameCounter - 1;
        if (i >= track.length) {
            return false;
        }
        final int key = track[i];
        this.player.moveState = direction(key);
        if (this.player.moveState != 0) {
            this.player.facing = this.player.moveState;
        }
        // Only the first frame of a run of 53s drops a bomb, as one key press would.
        if (key == 53 && this.lastReplayKey != 53) {
            this.bomb();
        }
        this.lastReplayKey = key;
        return true;
    }

    /** Ends a replay on the menu's after-demo prompt, or leaves a stage for the main menu. */
    private void leave() {
        if (GameCanvas.demoMode) {
            this.game.initScreen(true);
            this.game.menu.state = 5;
        } else {
            this.game.saveSettings();
            this.game.initScreen(false);
            GameCanvas.soundManager.playMusic(0);
        }
    }

    private void endStory() {
        // drawStory reads effectImages, so the story pictures are let go once play starts.
        this.effectImages = null;
        this.setPlayState((byte) 0);
    }

    /** After a stage clear: the next stage, or after the last one the main menu. */
    private void nextStage() {
        this.game.score += GameLevel.scores[2];
        GameLevel.scores[2] = 0;
        // Stage 7 is the last; clearing it ends the game and clears hasSave.
        if (this.game.stageNumber < 7) {
            ++this.game.stageNumber;
            this.game.hasSave = true;
            this.game.saveSettings();
            GameCanvas.saveCoins();
            this.game.setActive(false);
        } else {
            this.recordScore(this.game.score);
            Connectivity.uploadScore(this, this.game.score);
            this.game.hasSave = false;
            this.game.saveSettings();
            this.game.initScreen(false);
            GameCanvas.soundManager.playMusic(0);
        }
    }

    private void updatePlayer() {
        final Actor p = this.player;
        // While size is above 0 the player blinks and cannot be hit; a hit or a new life sets it
        // to 32.
        if (p.size > 0) {
            --p.size;
        }
        // Dying (state2 3) lasts 30 ticks before a life is lost; the player neither moves nor
        // fires.
        if (p.state2 == 3) {
            if (++p.timer > 30) {
                this.loseLife();
            }
            return;
        }
        // On a hit (state2 2) energy drops once, on the first tick; 8 ticks later the player is
        // dying or back to normal with cover. The player still moves meanwhile.
        if (p.state2 == 2) {
            if (p.timer == 0) {
                --p.health;
            }
            if (++p.timer > 8) {
                p.timer = 0;
                if (p.health <= 0) {
                    p.state2 = 3;
                    this.spawnEffect(null, (byte) 10, indexOf(GameCanvas.stageEffects[this.game.stageNumber - 1], 10), p.screenX + p.width / 2, p.screenY + p.height / 2);
                    return;
                }
                p.state2 = 0;
                p.size = 32;
            }
        }
        final int speed = p.moveSpeed;
        switch (p.moveState) {
            case 2: {
                // Example: 200 rows on a 320 px screen give 1600 - 320 = 1280 px of scroll.
                final int maxScroll = this.mapRows * CELL - this.game.screenHeight;
                // Above SCROLL_LINE the map scrolls instead, never past its top row; at the top or
                // when locked the player moves up.
                if (p.screenY - speed < SCROLL_LINE && this.scrollY < maxScroll && !this.scrollLocked) {
                    this.scrollBy(Math.min(speed, maxScroll - this.scrollY));
                } else {
                    p.screenY = Math.max(0, p.screenY - speed);
                }
                break;
            }
            case 8: {
                p.screenY = Math.min(this.game.screenHeight - p.height, p.screenY + speed);
                break;
            }
            case 4: {
                p.screenX = Math.max(0, p.screenX - speed);
                break;
            }
            case 6: {
                p.screenX = Math.min(this.game.screenWidth - p.width, p.screenX + speed);
                break;
            }
        }
        p.rowX = p.screenX / CELL;
        // rowY counts from the map bottom. Example: scrollY 80, screen 320, screenY 240, height 32
        // give (80 + 320 - 240 - 32) / 8 = 16.
        p.rowY = (this.scrollY + this.game.screenHeight - p.screenY - p.height) / CELL;
        // The player fires every 5th tick whatever the keys, even while hit.
        if (this.tick % FIRE_TICKS == 0) {
            this.fire();
        }
    }

    /** The player's shot: id 2 + 3 * weaponType + weaponLevel, straight up at its effectSpec speed. */
    private void fire() {
        // A special weapon gives shot 22 or 23; otherwise shots 2 to 7. Example: weaponType 1,
        // weaponLevel 2 give 2 + 3 + 2 = 7.
        final int id = this.player.specialWeapon != 0 ? 21 + this.player.specialWeapon : 2 + 3 * this.game.weaponType + this.game.weaponLevel;
        final LayoutNode shot = new LayoutNode();
        shot.typeId = (byte) id;
        shot.slot = indexOf(GameCanvas.stageShots[this.game.stageNumber - 1], id);
        shot.alive = 1;
        // effectSpec has 5 fields per id: 1 width, 2 height, 3 speed, 4 damage.
        shot.width = GameCanvas.effectSpec[id * 5 + 1];
        shot.height = GameCanvas.effectSpec[id * 5 + 2];
        shot.screenX = this.player.screenX + (this.player.width - shot.width) / 2;
        shot.screenY = this.player.screenY - shot.height;
        shot.velocityY = -GameCanvas.effectSpec[id * 5 + 3];
        for (int i = 0; i < this.entities.length; ++i) {
            if (this.entities[i] == null) {
                this.entities[i] = shot;
                return;
            }
        }
    }

    /** Removes every enemy shot and does BOMB_DAMAGE to each unit on screen. */
    private void bomb() {
        if (this.game.bombs <= 0 || this.player.state2 == 3) {
            return;
        }
        --this.game.bombs;
        // paint draws three black frames for the bomb.
        this.flash = 3;
        for (int i = 0; i < this.enemies.length; ++i) {
            final LayoutNode node = this.enemies[i];
            if (node == null) {
                continue;
            }
            // Entries at 0 hit points are enemy shots, so a bomb removes them.
            if (node.health <= 0) {
                this.enemies[i] = null;
            } else if (node.screenY + node.height > 0) {
                this.damage(i, node, BOMB_DAMAGE, node.screenX + node.width / 2, node.screenY + node.height / 2);
            }
        }
    }

    private void loseLife() {
        --this.game.lives;
        if (this.game.lives > 0) {
            this.player.health = FULL_HEALTH;
            // A new life starts in the middle column, two rows above the bottom of the view.
            this.resetPlayer((this.mapWidth - this.player.width / CELL) / 2, this.scrollRow + 2);
            this.player.size = 32;
            return;
        }
        // Losing the last life in a replay ends the replay instead of showing game over.
        if (GameCanvas.demoMode) {
            this.leave();
            return;
        }
        GameCanvas.soundManager.stopAll();
        this.setPlayState((byte) 5);
    }

    /** Moves the view d pixels up the map; everything on screen moves down with the ground. */
    private void scrollBy(int d) {
        // The player keeps its screen position; everything else moves down with the ground.
        this.scrollY += d;
        this.scrollRow = this.scrollY / CELL;
        shift(this.enemies, d);
        shift(this.entities, d);
        shift(this.effects, d);
        shift(this.items, d);
    }

    private static void shift(LayoutNode[] nodes, int d) {
        for (int i = 0; i < nodes.length; ++i) {
            if (nodes[i] != null) {
                nodes[i].screenY += d;
            }
        }
    }

    /** Brings in the units of the monster data whose map row has come into view. */
    private void spawnUnits() {
        for (int i = 0; i < this.spriteCount; ++i) {
            final LayoutNode sprite = this.sprites[i];
            if (sprite == null) {
                continue;
            }
            // bottom is the screen y of the unit's map row; below 0 the row has not come into
            // view. Example: posY 50 at scrollY 0 on a 320 px screen gives 320 - 400 = -80.
            final int bottom = this.game.screenHeight - (sprite.posY * CELL - this.scrollY);
            if (bottom < 0) {
                continue;
            }
            sprite.screenX = sprite.pixelX;
            sprite.screenY = bottom - sprite.frameH;
            // With no free slot the unit stays in sprites and is tried again next frame.
            if (this.putUnit(sprite)) {
                this.sprites[i] = null;
            }
        }
    }

    /** Units fire at the player and touch it; enemy shots fly and hit it. */
    private void updateEnemies() {
        final Actor p = this.player;
        // The player can be hit only when not already hit, not dying and not covered.
        final boolean open = p.state2 != 2 && p.state2 != 3 && p.size <= 0;
        for (int i = 0; i < this.enemies.length; ++i) {
            final LayoutNode node = this.enemies[i];
            if (node == null) {
                continue;
            }
            // Units leave only below the view; shots at 0 hit points also leave past the top or
            // either side.
            if (node.screenY > this.game.screenHeight || node.health <= 0 && (node.screenY + node.height < 0
                    || node.screenX > this.game.screenWidth || node.screenX + node.width < 0)) {
                this.enemies[i] = null;
                continue;
            }
            if (node.health > 0) {
                // A unit fires only when it has a shot type and its top edge is on screen.
                if (node.spriteId != 0 && node.screenY >= 0 && ++node.timer >= (node.speed > 0 ? node.speed : UNIT_FIRE_TICKS)) {
                    node.timer = 0;
                    this.unitFire(node);
                }
                // Touching a unit hurts the player but leaves the unit.
                if (open && intersects(p.screenX, p.screenY, p.width, p.height, node.screenX, node.screenY, node.width, node.height)) {
                    p.state2 = 2;
                }
                continue;
            }
            // From here on the entry is an enemy shot.
            node.screenX += node.velocityX;
            node.screenY += node.velocityY;
            ++node.frame;
            // A shot that hits the player is used up.
            if (open && intersects(p.screenX, p.screenY, p.width, p.height, node.screenX, node.screenY, node.width, node.height)) {
                p.state2 = 2;
                this.enemies[i] = null;
            }
        }
    }

    /** A unit's shot (type spriteId, frames animFrames[groupIndex]) aimed at the player. */
    private void unitFire(LayoutNode unit) {
        final LayoutNode shot = new LayoutNode();
        shot.typeId = unit.spriteId;
        shot.slot = unit.groupIndex;
        this.setSpriteFrameIndex(shot);
        shot.alive = 1;
        shot.width = GameCanvas.effectSpec[shot.typeId * 5 + 1];
        shot.height = GameCanvas.effectSpec[shot.typeId * 5 + 2];
        shot.screenX = unit.screenX + (unit.width - shot.width) / 2;
        shot.screenY = unit.screenY + unit.height / 2;
        if (unit.shotC != 0) {
            this.spawnEffect(unit, unit.shotC, unit.shotIndexC, shot.screenX + shot.width / 2, shot.screenY);
        }
        // The shot is compared with the player's centre: state 10 when it starts right of it, 6
        // left, 8 in line.
        shot.nextAction = shot.screenX - (this.player.screenX + this.player.width / 2);
        shot.itemCount = shot.screenY - (this.player.screenY + this.player.height / 2);
        if (shot.nextAction > 0) {
            shot.state = 10;
        } else if (shot.nextAction < 0) {
            shot.state = 6;
        } else {
            shot.state = 8;
        }
        this.updateDrawOffsets(shot);
        // With no free slot the shot is dropped, though its muzzle effect is already shown.
        for (int i = 0; i < this.enemies.length; ++i) {
            if (this.enemies[i] == null) {
                this.enemies[i] = shot;
                return;
            }
        }
    }

    /** The player's shots fly and hit units; a shot that hit (alive 2) shows a few frames more. */
    private void updateShots() {
        for (int i = 0; i < this.entities.length; ++i) {
            final LayoutNode shot = this.entities[i];
            if (shot == null) {
                continue;
            }
            ++shot.frame;
            // A spent shot stays three more updates, then goes.
            if (shot.alive != 1) {
                if (++shot.timer > 2) {
                    this.entities[i] = null;
                }
                continue;
            }
            shot.screenX += shot.velocityX;
            shot.screenY += shot.velocityY;
            // Player shots fly upward, so only passing the top removes one.
            if (shot.screenY + shot.height < 0) {
                this.entities[i] = null;
                continue;
            }
            // A shot hurts one unit at most: the first it meets in slot order.
            for (int j = 0; j < this.enemies.length; ++j) {
                final LayoutNode unit = this.enemies[j];
                if (unit != null && unit.health > 0
                        && intersects(shot.screenX, shot.screenY, shot.width, shot.height, unit.screenX, unit.screenY, unit.width, unit.height)) {
                    shot.alive = 2;
                    shot.timer = 0;
                    this.damage(j, unit, GameCanvas.effectSpec[shot.typeId * 5 + 4], shot.screenX + shot.width / 2, shot.screenY);
                    break;
                }
            }
        }
    }

    /** Takes damage off unit, enemies[index]; at none it explodes (effect shotB) and scores stageTable field 9. */
    private void damage(int index, LayoutNode unit, int damage, int x, int y) {
        unit.health -= damage;
        if (unit.health > 0) {
            if (unit.shotA != 0) {
                this.spawnEffect(unit, unit.shotA, unit.shotIndexA, x, y);
            }
            return;
        }
        if (unit.shotB != 0) {
            this.spawnEffect(unit, unit.shotB, unit.shotIndexB, unit.screenX + unit.width / 2, unit.screenY + unit.height / 2);
        }
        // A unit's score goes straight into game.score; only the boss score waits in scores[2].
        this.game.score += GameCanvas.stageTable[unit.typeId * 11 + 9];
        this.dropItem(unit);
        this.enemies[index] = null;
    }

    /** Effects run through their frames, one every second tick, and then go. */
    private void updateEffects() {
        for (int i = 0; i < this.effects.length; ++i) {
            final LayoutNode effect = this.effects[i];
            // Effects advance every second tick and go one step past their last frame.
            if (effect != null && this.tick % 2 == 0) {
                final Image[] frames = this.animFrames2[effect.slot];
                if (frames == null || ++effect.frame >= frames.length) {
                    this.effects[i] = null;
                }
            }
        }
    }

    /** Per-frame draw. */
    public final void paint() {
        if (this.player == null) {
            return;
        }
        final Graphics g = GameCanvas.graphics;
        if (this.gamePhase == 9) {
            this.drawStory(g);
            return;
        }
        // While flash runs the whole frame is black and nothing else is drawn.
        if (this.flash > 0) {
            --this.flash;
            this.game.fillFrame(0, 0, 0);
            return;
        }
        this.drawMap(g);
        this.drawBoss(g);
        this.drawItems(g);
        for (int i = 0; i < this.enemies.length; ++i) {
            final LayoutNode node = this.enemies[i];
            if (node != null) {
                // Units cycle frames by tick / 4; shots use their own frame count, kept to 0-255.
                this.drawFrame(g, node.health > 0 ? this.animationSets[node.slot] : this.animFrames[node.slot], node.health > 0 ? this.tick >> 2 : node.frame & 0xFF, node.screenX, node.screenY);
            }
        }
        for (int i = 0; i < this.entities.length; ++i) {
            final LayoutNode shot = this.entities[i];
            if (shot != null) {
                this.drawFrame(g, this.animFrames[shot.slot], shot.frame & 0xFF, shot.screenX, shot.screenY);
            }
        }
        final Actor p = this.player;
        // While covered the player shows on 2 ticks of every 4.
        if (p.state2 != 3 && (p.size <= 0 || this.tick % 4 < 2)) {
            g.setColor(p.state2 == 2 ? 0xFF4040 : 0x40C040);
            g.fillRect(p.screenX + 4, p.screenY + 4, p.width - 8, p.height - 4);
            g.setColor(0xE0E0E0);
            g.fillRect(p.screenX + p.width / 2 - 2, p.screenY, 4, 8);
        }
        for (int i = 0; i < this.effects.length; ++i) {
            final LayoutNode effect = this.effects[i];
            if (effect != null) {
                final Image[] frames = this.animFrames2[effect.slot];
                if (frames != null && effect.frame < frames.length && frames[effect.frame] != null) {
                    g.drawImage(frames[effect.frame], effect.screenX, effect.screenY, Graphics.HCENTER | Graphics.VCENTER);
                }
            }
        }
        this.drawHud(g);
        if (this.menuOpen) {
            this.drawBox(g, new String[]{"继续游戏", "回主菜单"}, this.menuIndex);
        } else if (this.paused) {
            this.drawBox(g, new String[]{"暂停"}, -1);
        } else if (this.offering) {
            // Row 0 of the box is the title, so continueRow + 1 marks the chosen row.
            this.drawBox(g, new String[]{"游戏结束", "继续游戏(" + GameCanvas.coins + ")", "回主菜单"}, this.continueRow + 1);
        } else if (this.gamePhase == 5) {
            this.drawBox(g, new String[]{this.stageCleared ? "过关" : "游戏结束"}, -1);
        } else if (GameCanvas.demoMode && this.tick % 16 < 10) {
            g.setColor(0xFFFFFF);
            g.drawString("演示", this.game.screenWidth / 2, this.game.screenHeight - 20, Graphics.HCENTER | Graphics.TOP);
        }
    }

    /** The map rows in view, bottom row first, shifted by the pixels scrolled within a row. */
    private void drawMap(Graphics g) {
        g.setColor(0);
        g.fillRect(0, 0, this.game.screenWidth, this.game.screenHeight);
        // One extra row covers the row cut at the top when scrollY is not a multiple of 8.
        final int visibleRows = this.game.screenHeight / CELL + 1;
        for (int r = 0; r < visibleRows; ++r) {
            final int row = this.scrollRow + r;
            if (row >= this.mapRows) {
                break;
            }
            // Example: scrollY 12 (scrollRow 1) puts row 1 at y 320 - 16 + 12 = 316, so its bottom
            // 4 px are cut off.
            final int y = this.game.screenHeight - (row + 1) * CELL + this.scrollY;
            for (int col = 0; col < this.mapWidth; ++col) {
                final int cell = this.tiles[row * this.mapWidth + col];
                if (cell < 0) {
                    continue;
                }
                // Example: cell 2013 in a 64 px wide image (8 across) is image 2, square 13:
                // column 5, row 1, source (40, 8).
                final Image image = this.tileImages2[cell / 1000];
                final int across = image.getWidth() / CELL;
                final int square = cell % 1000;
                this.game.drawSprite(image, col * CELL, y, square % across * CELL, square / across * CELL, CELL, CELL, g);
            }
        }
    }

    private void drawFrame(Graphics g, Image[] frames, int frame, int x, int y) {
        if (frames == null || frames.length == 0) {
            return;
        }
        // The frame number wraps, so any counter can be passed.
        final Image image = frames[frame % frames.length];
        if (image != null) {
            g.drawImage(image, x, y, Graphics.TOP | Graphics.LEFT);
        }
    }

    /** Score, energy, lives and bombs along the top. */
    private void drawHud(Graphics g) {
        g.setColor(0xFFFFFF);
        g.drawString(String.valueOf(this.game.score + GameLevel.scores[2]), 2, 2, Graphics.TOP | Graphics.LEFT);
        g.drawString("生命" + this.game.lives + " 炸弹" + this.game.bombs, this.game.screenWidth - 2, 2, Graphics.TOP | Graphics.RIGHT);
        for (int i = 0; i < FULL_HEALTH; ++i) {
            g.setColor(i < this.player.health ? 0x00FF00 : 0x404040);
            g.fillRect(2 + i * 10, 18, 8, 5);
        }
    }

    private void drawBox(Graphics g, String[] lines, int selected) {
        // Each line takes 20 px plus 16 for the margins: three lines make 76. The box is 120 px
        // wide at x 60.
        final int h = lines.length * 20 + 16;
        final int y = (this.game.screenHeight - h) / 2;
        g.setColor(0x000052);
        g.fillRect(60, y, 120, h);
        g.setColor(0x8500FF);
        g.drawRect(60, y, 120, h);
        for (int i = 0; i < lines.length; ++i) {
            g.setColor(i == selected ? 0x00FF00 : 0xFFFFFF);
            g.drawString(lines[i], this.game.screenWidth / 2, y + 8 + i * 20, Graphics.HCENTER | Graphics.TOP);
        }
    }

    /** The story: its picture, and the ship flying up across it. */
    private void drawStory(Graphics g) {
        g.setColor(0);
        g.fillRect(0, 0, this.game.screenWidth, this.game.screenHeight);
        if (this.effectImages == null) {
            return;
        }
        if (this.effectImages[0] != null) {
            g.drawImage(this.effectImages[0], 0, 0, Graphics.TOP | Graphics.LEFT);
        }
        if (this.effectImages[1] != null) {
            g.drawImage(this.effectImages[1], this.game.screenWidth / 2, this.game.screenHeight - this.frameCounter * 2, Graphics.HCENTER | Graphics.TOP);
        }
    }

    /** 2, 4, 6 or 8 for the keys that move (the digits and the arrows), else 0. */
    static byte direction(int key) {
        // In J2ME the digit keys report their characters, so 50 is '2', 52 '4', 54 '6' and 56 '8'.
        switch (key) {
            case 50:
            case -1:
                return 2;
            case 56:
            case -2:
                return 8;
            case 52:
            case -3:
                return 4;
            case 54:
            case -4:
                return 6;
        }
        return 0;
    }

    /** Key pressed. */
    public final void keyPressed(int key) {
        GameCanvas.keyHeld = true;
        if (this.player == null) {
            return;
        }
        if (GameCanvas.demoMode) {
            // Any key during a replay ends it at the next update.
            this.leaving = true;
            return;
        }
        if (this.gamePhase == 9) {
            if (key == -5 || key == 53) {
                this.endStory();
            }
            return;
        }
        if (this.offering) {
            this.continueKey(key);
            return;
        }
        if (this.gamePhase != 0) {
            return;
        }
        if (this.menuOpen) {
            final byte d = direction(key);
            if (d == 2 || d == 8) {
                // The menu has two rows, so up and down both switch row.
                this.menuIndex = 1 - this.menuIndex;
            } else if (key == -5 || key == 53) {
                this.menuOpen = false;
                // Row 1 is "回主菜单"; row 0 just closes the menu.
                this.leaving = this.menuIndex == 1;
            } else if (key == -6 || key == -7) {
                this.menuOpen = false;
            }
            return;
        }
        if (this.paused) {
            if (key == -7 || key == -5) {
                this.paused = false;
                GameCanvas.soundManager.playMusic(this.game.stageNumber);
            }
            return;
        }
        switch (key) {
            case -6: {
                this.menuOpen = true;
                this.menuIndex = 0;
                return;
            }
            case -7: {
                this.paused = true;
                GameCanvas.soundManager.stopAll();
                return;
            }
            case -5:
            case 53: {
                this.bombKey = true;
                return;
            }
        }
        final byte d = direction(key);
        // Other keys leave the player walking; only releasing the walking key stops it.
        if (d != 0) {
            this.player.moveState = d;
            this.player.facing = d;
        }
    }

    /** Key released: the player stops when the key it walks on comes up. */
    public final void keyReleased(int key) {
        // Releasing any other key does not stop the walk.
        if (this.player != null && !GameCanvas.demoMode && direction(key) == this.player.moveState) {
            this.player.moveState = 0;
        }
    }

    /** Items lying on the ground; typeId is the kind (frames dropItemImages[kind]). A free slot is null. */
    private LayoutNode[] items;
    /** Game over with coins left: the prompt to go on is up; continueRow 0 spends a coin, 1 ends the game. */
    private boolean offering;
    private boolean declined;
    private int continueRow;

    /**
     * A destroyed unit leaves the item its spawn record's fourth field (itemKind) names, a kind of
     * dropItemImages; any other value (-1 in the stage data) leaves none.
     */
    private void dropItem(LayoutNode unit) {
        if (unit.itemKind >= 0 && unit.itemKind < this.dropItemImages.length) {
            // The 16 px item is centred on the unit.
            this.putItem(unit.itemKind, unit.screenX + unit.width / 2 - 8, unit.screenY + unit.height / 2 - 8);
        }
    }

    /** Lays an item of the given kind (0 E, 1 C, 2 P, 3 B, 4..9 SP) at (x, y) in the first free slot. */
    void putItem(int kind, int x, int y) {
        final LayoutNode item = new LayoutNode();
        item.typeId = (byte) kind;
        item.screenX = x;
        item.screenY = y;
        item.width = 16;
        item.height = 16;
        // With every slot taken the item is lost.
        for (int i = 0; i < this.items.length; ++i) {
            if (this.items[i] == null) {
                this.items[i] = item;
                return;
            }
        }
    }

    /** Items the player touches are picked up; items that scrolled off the bottom go. */
    private void updateItems() {
        final Actor p = this.player;
        for (int i = 0; i < this.items.length; ++i) {
            final LayoutNode item = this.items[i];
            if (item == null) {
                continue;
            }
            // Items do not move by themselves; only scrollBy carries them down and out.
            if (item.screenY > this.game.screenHeight) {
                this.items[i] = null;
            } else if (p.state2 != 3 && intersects(p.screenX, p.screenY, p.width, p.height, item.screenX, item.screenY, item.width, item.height)) {
                this.items[i] = null;
                this.pickUp(item.typeId);
            }
        }
    }

    /**
     * What an item does, as the help pages tell: E refills the energy, C changes the normal weapon
     * (weaponType 0 or 1), P strengthens it (weaponLevel up to 2), B adds a bomb (five at most),
     * SP gives a special weapon at random (player.specialWeapon: 1 the flamethrower, shot 22; 2 the
     * particle gun, shot 23).
     */
    void pickUp(int kind) {
        switch (kind) {
            case 0: {
                this.player.health = FULL_HEALTH;
                break;
            }
            case 1: {
                // Each C switches between the two normal weapons.
                this.game.weaponType = (byte) (1 - this.game.weaponType);
                break;
            }
            case 2: {
                if (this.game.weaponLevel < 2) {
                    ++this.game.weaponLevel;
                }
                break;
            }
            case 3: {
                if (this.game.bombs < 5) {
                    ++this.game.bombs;
                }
                break;
            }
            default: {
                this.player.specialWeapon = (byte) GameCanvas.random(1, 2);
            }
        }
    }

    private void drawItems(Graphics g) {
        for (int i = 0; i < this.items.length; ++i) {
            final LayoutNode item = this.items[i];
            if (item != null) {
                this.drawFrame(g, this.dropItemImages[item.typeId], this.tick >> 2, item.screenX, item.screenY);
            }
        }
    }

    /** At game over: true while the prompt to go on stands, that is with coins left and not declined. */
    private boolean offerContinue() {
        // declined lasts as long as this level, so a refused offer never comes back.
        if (this.declined || GameCanvas.coins <= 0) {
            return false;
        }
        this.offering = true;
        return true;
    }

    /** The prompt's keys: up/down pick a row, OK/5 or the left soft key take it. */
    private void continueKey(int key) {
        final byte d = direction(key);
        if (d == 2 || d == 8) {
            // Two rows, so up and down both switch row.
            this.continueRow = 1 - this.continueRow;
            return;
        }
        if (key != -5 && key != 53 && key != -6) {
            return;
        }
        this.offering = false;
        // With offering cleared and declined set, the next end-phase update stores the score.
        if (this.continueRow == 1) {
            this.declined = true;
            return;
        }
        // The coin is spent and saved before play resumes with three lives.
        --GameCanvas.coins;
        GameCanvas.saveCoins();
        this.game.lives = 3;
        this.player.health = FULL_HEALTH;
        this.resetPlayer((this.mapWidth - this.player.width / CELL) / 2, this.scrollRow + 2);
        this.player.size = 32;
        this.setPlayState((byte) 0);
        GameCanvas.soundManager.playMusic(this.game.stageNumber);
    }

    /** A finished game's score goes into the local table (record store "xx") when it makes an entry. */
    private void recordScore(int total) {
        final UserProfile user = GameState.userProfile;
        // Only a score that takes a place in the table (insertScore at or above 0) saves it.
        if (GameCanvas.insertScore(user != null && user.name != null ? user.name : "", total) >= 0) {
            GameCanvas.saveScores();
        }
    }

    // ---- The stage's boss ----

    /** The boss of this stage (the field of its stage number), made by createBoss when the map's top row shows. */
    BossMonster boss2;
    Boss3Monster boss3;
    Boss4Monster boss4;
    BottomBoss boss5;
    BossSixMonster boss6;
    BossMonster2 boss7;
    private boolean bossMade;
    /** Ticks since the boss's hit points ran out; 0 while it fights. */
    private int bossDeath;

    /**
     * Per-tick update of the boss: made once the view reaches the map's top, then it comes down
     * from above the screen, attacks through its own methods and takes the player's shots off the
     * value its code counts down as hit points. Boss3Monster runs whole in its own update();
     * BossMonster2's update() draws as well, so it runs from drawBoss.
     */
    private void updateBoss() {
        if (!this.bossMade) {
            // The same limit as maxScroll in updatePlayer: the boss comes when the map's top row
            // is in view.
            if (this.scrollY >= this.mapRows * CELL - this.game.screenHeight) {
                this.createBoss();
            }
            return;
        }
        // Once cleared the boss is neither updated nor drawn.
        if (this.stageCleared) {
            return;
        }
        switch (this.game.stageNumber) {
            case 2:
                this.updateBoss2();
                break;
            case 3:
                this.boss3.update();
                break;
            case 4:
                this.updateBoss4();
                break;
            case 5:
                this.updateBoss5();
                break;
            case 6:
                this.updateBoss6();
                break;
            case 7:
                this.updateBoss7();
                break;
        }
    }

    /** By the shot and effect ids each boss class uses: BossMonster stage 2, Boss3Monster 3, ... BossMonster2 7. */
    private void createBoss() {
        this.bossMade = true;
        switch (this.game.stageNumber) {
            case 2:
                this.boss2 = new BossMonster(this.game, this.player, this);
                // mode 1 re-aims the pair of spawnAttack(0) at the player's third of the screen
                this.boss2.mode = 1;
                break;
            case 3:
                this.boss3 = new Boss3Monster(this.game, this.player, this);
                break;
            case 4:
                this.boss4 = new Boss4Monster(this.game, this.player, this);
                break;
            case 5:
                this.boss5 = new BottomBoss(this.game, this.player, this);
                break;
            case 6:
                this.boss6 = new BossSixMonster(this.game, this.player, this);
                break;
            case 7:
                this.boss7 = new BossMonster2(this.game, this.player, this);
                break;
        }
    }

    /** BossMonster: down at speed, then spawnAttack 0, 1, 2 in turn; range is its hit points. */
    private void updateBoss2() {
        final BossMonster b = this.boss2;
        ++b.animTick;
        ++b.hitTick;
        if (!b.active) {
            // The boss starts above the view and comes down by speed; the min stops it exactly at
            // 0.
            b.offsetY = Math.min(0, b.offsetY + b.speed);
            b.active = b.offsetY == 0;
            return;
        }
        // From the tick range reaches 0, bossDies runs every tick and the boss stops attacking.
        if (b.range <= 0) {
            this.bossDies(b.offsetX, b.offsetY, b.width, b.height, true);
            return;
        }
        b.range -= this.bossHits(b.offsetX, b.offsetY, b.width, b.height);
        // Every 30 ticks the next of its three attacks, in turn.
        if (++b.attackTimer % 30 == 0) {
            b.spawnAttack(b.phase);
            b.phase = (b.phase + 1) % 3;
        }
    }

    /**
     * Boss4Monster: down to the top of the screen, its gun (BossGun) placed below the seam as the
     * constructor does, updateBullets each tick; hideY (700, as range is in BottomBoss) is its hit
     * points and dead ends it. Its code has no attack of its own.
     */
    private void updateBoss4() {
        final Boss4Monster b = this.boss4;
        b.updateBullets();
        if (b.y < 0) {
            b.y = Math.min(0, b.y + 2);
            b.gun.x = b.x + b.frames0[0].getWidth();
            b.gun.y = b.y + 71 + 28;
            return;
        }
        if (b.dead) {
            // The body is two halves side by side (drawHalves), so the box is twice the half
            // width.
            this.bossDies(b.x, b.y, b.width * 2, b.height, true);
            return;
        }
        b.hideY -= this.bossHits(b.x, b.y, b.width * 2, b.height);
        // dead is kept once hideY runs out.
        b.dead = b.hideY <= 0;
    }

    /**
     * BottomBoss: down at speed; every 30 ticks spawnBullet, by turns (phase) shot 16 falling over
     * the player's column (targetX) and shot 19 from the middle of the body: the two shots stage 5
     * loads that none of its units fires. range is its hit points.
     */
    private void updateBoss5() {
        final BottomBoss b = this.boss5;
        ++b.tick;
        if (!b.active) {
            b.originY = Math.min(0, b.originY + b.speed);
            b.active = b.originY == 0;
            return;
        }
        if (b.range <= 0) {
            this.bossDies(b.originX, b.originY, b.width * 2, b.height, true);
            return;
        }
        b.range -= this.bossHits(b.originX, b.originY, b.width * 2, b.height);
        if (++b.timer % 30 == 0) {
            // Index 4 is stage 5's list.
            final byte[] shots = GameCanvas.stageShots[4];
            b.targetX = this.player.screenX + this.player.width / 2;
            b.targetY = this.player.screenY;
            if (b.phase == 0) {
                // effectSpec field 1 is the shot width, so shot 16 is centred on the player's x.
                b.spawnBullet(b.targetX - GameCanvas.effectSpec[16 * 5 + 1] / 2, b.originY + b.height, 16, indexOf(shots, 16));
            } else {
                // originX + width is the seam between the halves, so shot 19 is centred on the
                // body.
                b.spawnBullet(b.originX + b.width - GameCanvas.effectSpec[19 * 5 + 1] / 2, b.originY + b.height, 19, indexOf(shots, 19));
            }
            b.phase = (byte) (1 - b.phase);
        }
    }

    /**
     * BossSixMonster: down (directionY), then from side to side (directionX, velocityX); every 40
     * ticks spawnBullet at the player. range is its hit points.
     */
    private void updateBoss6() {
        final BossSixMonster b = this.boss6;
        if (!b.active) {
            b.velocityY = 2 * b.directionY;
            b.originY = Math.min(0, b.originY + b.velocityY);
            b.active = b.originY == 0;
            return;
        }
        if (b.range <= 0) {
            this.bossDies(b.originX, b.originY, b.width, b.height, true);
            return;
        }
        b.range -= this.bossHits(b.originX, b.originY, b.width, b.height);
        b.velocityX = b.directionX;
        b.originX += b.velocityX;
        // It turns back at either screen edge.
        if (b.originX <= 0 || b.originX + b.width >= this.game.screenWidth) {
            b.directionX = (byte) -b.directionX;
        }
        if (++b.counter % 40 == 0) {
            b.spawnBullet(this.player.screenX + this.player.width / 2, this.player.screenY + this.player.height / 2);
        }
    }

    /**
     * BossMonster2: state 0 comes down, 1 fights, 2 (its update() shows the explosions) dies. In a
     * 200-tick round: spawnBullet(0), spawnBullet 1 and 2, setSide (the swinging bullet) and an
     * arm of the BossEffect (state 1) on the side mode picks. range is its hit points.
     */
    private void updateBoss7() {
        final BossMonster2 b = this.boss7;
        ++b.tick;
        if (b.state == 0) {
            b.originY = Math.min(0, b.originY + 2);
            if (b.originY == 0) {
                b.state = 1;
                b.active = true;
            }
            return;
        }
        if (b.state == 2) {
            // explode is false because BossMonster2's update shows its own explosions.
            this.bossDies(b.originX, b.originY, b.frameWidth * 2, b.frameHeight, false);
            return;
        }
        b.range -= this.bossHits(b.originX, b.originY, b.frameWidth * 2, b.frameHeight);
        // Unlike the other bosses, running out only switches state; bossDies starts next tick.
        if (b.range <= 0) {
            b.state = 2;
            return;
        }
        // Each attack comes once per round; the swing only when radius is 0, the arm only when the
        // effect is idle.
        switch (b.tick % 200) {
            case 40:
                b.spawnBullet(0);
                break;
            case 80:
                b.spawnBullet(1);
                b.spawnBullet(2);
                break;
            case 120:
                if (b.radius == 0) {
                    b.setSide(GameCanvas.random(3, 4));
                }
                break;
            case 160:
                if (b.effect.state == 0) {
                    b.mode = (byte) (1 - b.mode);
                    b.effect.state = 1;
                    b.effect.tick = 0;
                }
                break;
        }
    }

    /** Total damage (effectSpec field 4) of the player's flying shots that meet the box; each is spent (alive 2). */
    private int bossHits(int x, int y, int w, int h) {
        int damage = 0;
        for (int i = 0; i < this.entities.length; ++i) {
            final LayoutNode shot = this.entities[i];
            // A shot is marked spent, so it counts once and no unit takes it too.
            if (shot != null && shot.alive == 1 && intersects(shot.screenX, shot.screenY, shot.width, shot.height, x, y, w, h)) {
                shot.alive = 2;
                shot.timer = 0;
                damage += GameCanvas.effectSpec[shot.typeId * 5 + 4];
            }
        }
        return damage;
    }

    /**
     * A beaten boss, as Boss3Monster dies: explosions (effect 10) over the box when explode, two
     * ticks later the 30000 score and a clear screen, and 50 ticks after that the stage is cleared.
     */
    private void bossDies(int x, int y, int w, int h, boolean explode) {
        ++this.bossDeath;
        // One explosion every third tick.
        if (explode && this.bossDeath % 3 == 0) {
            this.spawnEffect(null, (byte) 10, indexOf(GameCanvas.stageEffects[this.game.stageNumber - 1], 10), x + GameCanvas.random(0, w), y + GameCanvas.random(0, h));
        }
        // At tick 3 the score goes to scores[2] and the screen is cleared; at tick 54 the stage is
        // cleared.
        if (this.bossDeath == 3) {
            GameLevel.scores[2] += 30000;
            // Units removed here give no score and drop no item.
            this.clearUnits();
        } else if (this.bossDeath > 53) {
            this.stageCleared = true;
        }
    }

    /** Per-frame draw of the boss, under the units and shots. */
    private void drawBoss(Graphics g) {
        if (!this.bossMade || this.stageCleared) {
            return;
        }
        switch (this.game.stageNumber) {
            case 2: {
                final BossMonster b = this.boss2;
                g.drawImage(b.bodyImage, b.offsetX, b.offsetY, Graphics.TOP | Graphics.LEFT);
                this.drawFlames(g, b.offsetX, b.offsetY, b.range, b.thresholds, b.xCoords, b.yCoords);
                break;
            }
            case 3:
                this.boss3.render();
                break;
            case 4:
                this.drawHalves(this.boss4.frames0[0], this.boss4.x, this.boss4.y);
                break;
            case 5: {
                final BottomBoss b = this.boss5;
                this.drawHalves(b.bodyImages[0], b.originX, b.originY);
                this.drawFlames(g, b.originX, b.originY, b.range, b.thresholds, b.offsetX, b.offsetY);
                break;
            }
            case 6: {
                final BossSixMonster b = this.boss6;
                g.drawImage(b.images[0], b.originX, b.originY, Graphics.TOP | Graphics.LEFT);
                this.drawFlames(g, b.originX, b.originY, b.range, b.thresholds, b.offsetX, b.offsetY);
                break;
            }
            case 7:
                // update() also moves its bullets and arms and checks contact: not while paused
                if (this.paused || this.menuOpen) {
                    this.drawHalves(this.boss7.bodyImages[0], this.boss7.originX, this.boss7.originY);
                    this.boss7.effect.draw();
                } else {
                    this.boss7.update();
                }
                break;
        }
    }

    /** A body of two halves side by side, the left one mirrored, as BossMonster2.update draws its own. */
    private void drawHalves(Image half, int x, int y) {
        this.game.drawRegionMirrored(half, x, y, 0, 0, half.getWidth(), half.getHeight());
        this.game.drawRegion(half, x + half.getWidth(), y, 0, 0, half.getWidth(), half.getHeight());
    }

    /**
     * One damage flame (effect 12, animFrames2[11]) for each threshold the boss's range has dropped
     * under, bottom-centred on (x + offsetX[i], y + offsetY[i]), as BossMonster2.update draws them.
     */
    private void drawFlames(Graphics g, int x, int y, int range, int[] thresholds, int[] offsetX, int[] offsetY) {
        final Image[] frames = this.animFrames2[11];
        // The loop stops at the first threshold range is not under, so thresholds must run from
        // high to low. Example: {600, 400, 200} with range 350 gives two flames.
        for (int i = 0; i < thresholds.length && range < thresholds[i]; ++i) {
            // Every flame shows the same frame, stepping every second tick.
            final Image image = frames[(this.tick >> 1) % frames.length];
            if (image != null) {
                g.drawImage(image, x + offsetX[i] - image.getWidth() / 2, y + offsetY[i] - image.getHeight(), Graphics.TOP | Graphics.LEFT);
            }
        }
    }
}
