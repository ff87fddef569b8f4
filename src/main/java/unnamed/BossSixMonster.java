/*
 * Sets up a boss drawn from the boss6 sheet with four BossPart sub-parts and fires bullets at
 * given targets into the level's enemy table. The constructor loads the frames, builds the parts,
 * then centres the first frame horizontally and places it just above the top edge. spawnBullet
 * starts each bullet centred on the point 80 px right of and below the origin, and picks its
 * direction from the target's side of the screen.
 */
package unnamed;

import javax.microedition.lcdui.Image;

/**
 * This is the BossSixMonster model.
 *
 */
public final class BossSixMonster {
    /** The GameCanvas instance. */
    GameCanvas engine;
    /** The GameLevel instance. */
    GameLevel collision;
    /** The Actor instance. */
    Actor player;
    /** The drawing origin coordinate x[->right]. */
    int originX;
    /** The drawing origin coordinate y[->down]. */
    int originY;
    int width;
    int height;
    int range = 700;
    boolean active = false;
    byte directionX;
    byte directionY;
    byte stage;
    byte level;
    byte subState;
    int index = 0;
    int[] offsetX = new int[] {92, 56, 102};
    int[] offsetY = new int[] {36, 70, 58};
    int[] thresholds = new int[] {350, 200, 100};
    int[] shots = new int[3];
    byte state;
    int velocityX;
    int velocityY;
    int targetX;
    int targetY;
    Image[] images;
    BossPart[] parts;
    byte mode;
    int counter;
    private int phase;
    int firstX;
    int firstY;
    int secondX;
    int secondY;
    int thirdX;
    int thirdY;
    /**
     * Four entries each, matching the four parts createParts builds.
     */
    int[] partX = new int[] {9, 40, 95, 122};
    int[] partY = new int[] {54, 69, 69, 54};
    int[] partSpeed = new int[] {2, 4, -4, 1};
    int[] partSize = new int[] {21, 23, 18, 21};

    public BossSixMonster() {
    }

    public BossSixMonster(GameCanvas engine, Actor player, GameLevel stage) {
        this.engine = engine;
        this.player = player;
        this.collision = stage;
        this.engine.spriteSheet.load("Img/monster/boss6.epg");
        // getFramesByColumn is called before release, while the sheet is still loaded.
        this.images = this.engine.spriteSheet.getFramesByColumn();
        this.engine.spriteSheet.release();
        this.mode = 0;
        this.counter = 0;
        this.phase = 0;
        this.firstX = 64;
        this.firstY = 8;
        this.secondX = 18;
        this.secondY = 88;
        this.thirdX = 96;
        this.thirdY = 95;
        this.createParts();
        this.width = this.images[0].getWidth();
        this.height = this.images[0].getHeight();
        // The single frame is centred by half its width.
        this.originX = (this.engine.screenWidth / 2) - (width / 2);
        this.originY = -height;
        this.velocityX = 0;
        this.velocityY = 0;
        this.state = 1;
        this.directionY = 1;
        this.directionX = 1;
    }

    /** This method initializes all of the sub-parts when the model is
     * constructed. */
    private void createParts() {
        this.parts = new BossPart[4];
        for (int i = 0; i < 4; i ++) {
            // Each part gets its index 0..3 as a byte.
            this.parts[i] = new BossPart(this, (byte) i);
        }
    }

    /** This method dynamically spawns the specified bullet to the game world.
     * */
    public final void spawnBullet(int targetX, int targetY) {
        // Returns before creating anything when player is null.
        if (player == null) {
            return ;
        }
        LayoutNode enemy;
        enemy = new LayoutNode();
        enemy.typeId = 9;
        enemy.slot = 8;
        collision.setSpriteFrameIndex(enemy);
        enemy.alive = 1;
        enemy.width = GameCanvas.effectSpec[(enemy.typeId * 5) + 1];
        enemy.height = GameCanvas.effectSpec[(enemy.typeId * 5) + 2];
        // nextAction and itemCount hold start position minus target, the same sign convention as
        // BossMonster2.spawnBullet.
        enemy.nextAction = (BossSixMonster.this.originX + 80 - (enemy.width / 2))
            - targetX;
        enemy.itemCount = (BossSixMonster.this.originY + 80 - (enemy.height / 2))
            - targetY;
        // Start position of the bullet
        enemy.screenX = BossSixMonster.this.originX + 80 - (enemy.width / 2);
        enemy.screenY = BossSixMonster.this.originY + 80 - (enemy.height / 2);
        // The state depends on the target's side of the screen centre: right gives 6, exactly
        // centre gives 8, left gives 10. On a 240 px screen, targetX 120 gives 8.
        if (targetX > engine.screenWidth / 2) {
            enemy.state = 6;
        } else if (targetX == engine.screenWidth / 2) {
            enemy.state = 8;
        } else {
            enemy.state = 10;
        }
        // The bullet takes the first null slot below entityCount. If none is free it is not
        // stored, but updateDrawOffsets still runs.
        for (int p = 0; p < collision.entityCount; p ++) {
            if (collision.enemies[p] == null) {
                collision.enemies[p] = enemy;
                break;
            }
        }
        collision.updateDrawOffsets(enemy);
    }
}
