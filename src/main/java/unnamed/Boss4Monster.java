/*
 * Sets up a fourth boss. The full constructor loads four sprite sheets, sizes the boss from the
 * first frame, parks it just above the screen with its right edge at the screen centre, and
 * attaches a BossGun at that centre. updateBullets advances bullet states, and cos and sin give
 * degree-based values from the canvas cosTable.
 */
package unnamed;

import javax.microedition.lcdui.Image;

public final class Boss4Monster {
	GameCanvas game;
	GameLevel stage;
	Actor hero;
	int x;
	int y;
	int width;
	int height;
	int hideY = 700;
	boolean dead = false;
	int frame = 0;
	int[] armX = { 106, 56, 154, 38 };
	int[] armY = { 120, 50, 70, 70 };
	int[] armWidth = { 100, 100, 50, 50 };
	int[] counters = new int[5];
	byte state;
	int phase;
	int moveTimer;
	int attackTimer;
	int attackCount;
	byte mode = 2;
	Image[] frames0;
	Image[] frames1;
	Image[] frames2;
	Image[] frames3;
	BossGun gun;
	Bullet[] bullets;
	int[] muzzleX = { 40, 72, 106, 138 };
	int[] muzzleY = { 94, 111, 111, 94 };
	/**
	 * Five firing angles from -90 to 90 in steps of 45 degrees.
	 */
	int[] angles;
	byte attackIndex;

	/**
	 * Fills only angles; game, stage, hero and the frame arrays stay unset.
	 */
	public Boss4Monster() {
		this.angles = new int[] { -90, -45, 0, 45, 90 };
	}

	public Boss4Monster(final GameCanvas game, final Actor hero,
			final GameLevel stage) {
		this.angles = new int[] { -90, -45, 0, 45, 90 };
		this.game = game;
		this.hero = hero;
		this.stage = stage;
		this.game.spriteSheet.load("Img/monster/boss4_0.epg");
		this.frames0 = this.game.spriteSheet.getFramesByColumn();
		this.game.spriteSheet.release();
		this.game.spriteSheet.load("Img/monster/boss4_1.epg");
		this.frames1 = this.game.spriteSheet.getFramesByColumn();
		this.game.spriteSheet.release();
		this.game.spriteSheet.load("Img/monster/boss4_2.epg");
		this.frames2 = this.game.spriteSheet.getFramesByColumn();
		this.game.spriteSheet.release();
		this.game.spriteSheet.load("Img/monster/boss4_3.epg");
		this.frames3 = this.game.spriteSheet.getFramesByColumn();
		this.game.spriteSheet.release();
		this.width = this.frames0[0].getWidth();
		this.height = this.frames0[0].getHeight();
		this.x = this.game.screenWidth / 2 - this.width;
		this.y = -this.height;
		this.gun = new BossGun(this);
		this.gun.state = 0;
		this.gun.x = this.x + this.frames0[0].getWidth();
		// The gun sits 99 pixels below the boss top and on its right edge, so it starts above the
		// screen too.
		this.gun.y = this.y + 71 + 28;
		this.state = 0;
		this.mode = 2;
		this.phase = 0;
	}

	/**
	 * Expects bullets, when present, to hold at least four entries with five-slot parts arrays.
	 * Bullets in state 3 move to 4 and bullets in state 5 have their parts deactivated.
	 */
	public final void updateBullets() {
		if (this.bullets == null) {
			return;
		}
		for (int i = 0; i < 4; ++i) {
			if (this.bullets[i].state == 3) {
				this.bullets[i].state = 4;
			} else if (this.bullets[i].state == 5) {
				for (int j = 0; j < 5; ++j) {
					if (this.bullets[i].parts[j] != null) {
						this.bullets[i].parts[j].active = false;
					}
				}
			}
		}
	}

	/**
	 * cosTable covers 0..90 degrees, and the other quadrants are built by symmetry. n is expected
	 * to be in 0..360; n = 360 reads cosTable[0].
	 */
	public final int cos(final int n) {
		// Examples: 120 returns -cosTable[60], 200 returns -cosTable[20], and 300 returns
		// cosTable[60].
		if (n >= 0 && n <= 90) {
			return this.game.cosTable[n];
		}
		if (n > 90 && n <= 180) {
			return -this.game.cosTable[180 - n];
		}
		if (n > 180 && n <= 270) {
			return -this.game.cosTable[n - 180];
		}
		return this.game.cosTable[360 - n];
	}

	/**
	 * Examples: sin(90) reads cos(0), and sin(0) reads cos(270), which is -cosTable[90].
	 */
	public final int sin(final int n) {
		// Shifts the angle by -90 and wraps it into 0..359 before calling cos. Inputs below -270
		// wrap to a negative angle.
		return this.cos((n - 90 + 360) % 360);
	}
}
