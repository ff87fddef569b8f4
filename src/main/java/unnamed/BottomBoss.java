/*
 * Sets up a boss from six boss5 frames and the bottom2 sheet, starting centred over twice its
 * frame width and just above the top edge. spawnBullet creates level entities of any given type
 * and slot at a fixed point.
 */
package unnamed;

import javax.microedition.lcdui.Image;

/**
 * This is the BottomBoss model.
 *
 */
public final class BottomBoss {
    /** The GameCanvas instance. */
    GameCanvas engine;
    /** The GameLevel instance. */
    GameLevel collision;
    /** The drawing origin coordinate x[->right]. */
    int originX;
    /** The drawing origin coordinate y[->down]. */
    int originY;
    int targetX;
    int targetY;
    int width;
    int height;
    int range = 700;
    boolean active = false;
    int timer = 0;
    int[] offsetX = new int[] {114, 84, 50, 152, 118};
    int[] offsetY = new int[] {116, 96, 90, 90, 50};
    int[] thresholds = new int[] {350, 250, 200, 100, 50};
    int[] lastShot = new int[5];
    byte state;
    byte phase;
    int tick;
    byte speed = 2;
    byte mode;
    byte stage;
    byte level;
    Image[] bodyImages;
    Image[] bottomImages;

    public BottomBoss() {
    }

    public BottomBoss(GameCanvas engine, Actor player, GameLevel stage) {
        this.engine = engine;
        this.collision = stage;
        this.bodyImages = new Image[6];
        this.engine.loadFrames(this.bodyImages,0,"boss5",0,5,"Img/monster/");
        this.engine.spriteSheet.load("Img/bottom2.epg");
        // getFramesByColumn is called before release, while the sheet is still loaded.
        this.bottomImages = this.engine.spriteSheet.getFramesByColumn();
        this.engine.spriteSheet.release();
        this.width = bodyImages[0].getWidth();
        this.height = bodyImages[0].getHeight();
        // Subtracting one frame width from the screen centre centres a span two frames wide.
        this.originX = (this.engine.screenWidth / 2) - width;
        this.originY = -height;
        this.state = 0;
        this.phase = 0;
        this.speed = 2;
        this.tick = 0;
    }

    /** This method dynamically spawns the specified bullet to the game world.
     * */
    public final void spawnBullet(int spawnX, int spawnY, int spawnType, int spawnId) {
        // Creates an entity of type spawnType in slot spawnId at (spawnX, spawnY). Both offsets
        // are zero and the state is 8, the value the other spawners give a zero horizontal offset.
        LayoutNode enemy;
        enemy = new LayoutNode();
        enemy.typeId = (byte) spawnType;
        enemy.slot = (byte) spawnId;
        collision.setSpriteFrameIndex(enemy);
        enemy.frame = 0;
        enemy.nextAction = 0;
        enemy.itemCount = 0;
        enemy.alive = 1;
        enemy.width = GameCanvas.effectSpec[(enemy.typeId * 5) + 1];
        enemy.height = GameCanvas.effectSpec[(enemy.typeId * 5) + 2];
        enemy.screenX = spawnX;
        enemy.screenY = spawnY;
        // Type 16 also spawns a separate effect (14, 13) at the same point.
        if (spawnType == 16) {
            collision.spawnEffect(null, (byte) 14, (byte) 13, enemy.screenX, enemy.screenY);
        }
        enemy.state = 8;
        // The entity takes the first null enemies slot below entityCount. If none is free it is
        // not stored, but updateDrawOffsets still runs.
        for (int p = 0; p < collision.entityCount; p ++) {
            if (collision.enemies[p] == null) {
                collision.enemies[p] = enemy;
                break;
            }
        }
        collision.updateDrawOffsets(enemy);
    }
}
