/*
 * Runs a boss built from one body image drawn mirrored and plain side by side, with two guns
 * handled through a BossEffect, damage flames and an orbiting shot. Each update draws the body in
 * states 0 to 2, repositions the guns from originX/originY and steps the effect's state machine,
 * which extends the gun picked by mode and keeps the draw* and last* boxes current. It then adds
 * flames as range falls, tests the player against guns and bullets, and moves the shot setSide
 * starts: it circles a pivot, then flies at the player. spawnBullet places separate bullets in the
 * level's enemy table.
 */
package unnamed;

import javax.microedition.lcdui.Image;

/**
 * This is the BossMonster2 model.
 */
public class BossMonster2 {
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
	/** The frame width, height and range. */
	int frameWidth, frameHeight, range = 800,
	count = 0;
	/** The damage flame offsets. */
	int[] offsetX = new int[] {135, 95, 185, 180, 78, 225, 195, 26};
	int[] offsetY = new int[] {60, 120, 100, 50, 80, 47, 66, 90};
	/** The range values below which one more flame is shown. */
	int[] thresholds = new int[] {400, 350, 300, 250, 200, 100, 50};
	/** The animation frame of each flame. */
	int[] frameIndex = new int[7];
	/** The activated flag of this boss. */
	boolean active = false;
	/** The current action state value. */
	byte state;
	/** The body part images. */
	Image[] bodyImages;
	/** The gun part images. */
	Image[] gunImages;
	/**
	 * Frame 0 is the leading shot, frame 1 the trail copies drawn behind it.
	 */
	Image[] bulletImages;
	/**
	 * Frames from the effect9 sheet. BossEffect.draw alternates frames 0 and 1 in place of a gun
	 * whose timer is spent.
	 */
	Image[] bottomImages;
	public BossEffect effect;
	/**
	 * Advances once per update while a shot is live. Modulo 5 picks the ring slot for the current
	 * position, and modulo 10 makes the trail blink.
	 */
	int shotCount;
	/**
	 * True while the shot circles its pivot. It is cleared once the angle leaves -180..180 and the
	 * shot is aimed at the player.
	 */
	boolean spinning;
	int angle;
	/**
	 * Distance of the shot from spawnX/spawnY. Zero means no shot is live, and update skips the
	 * whole bullet block.
	 */
	int radius;
	byte mode;
	/**
	 * 3 turns the orbit by +7 degrees per update and 4 by -7; 4 also mirrors the aim angle.
	 */
	int direction;
	int tick;
	int spawnX;
	int spawnY;
	/**
	 * Five-slot rings of recent shot positions, written at shotCount % 5.
	 */
	int[] bulletX;
	int[] bulletY;
	byte stage;
	byte level;
	byte phaseFlag = 0;
	int counter;
	public BossMonster2(GameCanvas engine, Actor player, GameLevel collision) {
		this.engine = engine;
		this.player = player;
		this.collision = collision;
		this.bodyImages = new Image[1];
		this.gunImages = new Image[3];
		this.bulletImages = new Image[2];
		// The frame ranges 0-0, 1-3 and 4-5 of boss7 match the array sizes 1, 3 and 2.
		this.engine.loadFrames(bodyImages,0,"boss7",0,0,"Img/monster/");
		this.engine.loadFrames(gunImages,0,"boss7",1,3,"Img/monster/");
		this.engine.loadFrames(bulletImages,0,"boss7",4,5,"Img/monster/");
		this.engine.spriteSheet.load("Img/effect/effect9.epg");
		// getFramesByColumn is called before release, while the sheet is still loaded.
		this.bottomImages=this.engine.spriteSheet.getFramesByColumn();
		this.engine.spriteSheet.release();
		this.effect=new BossEffect(this);
		this.effect.state=0;
		this.frameWidth = bodyImages[0].getWidth();
		this.frameHeight = bodyImages[0].getHeight();
		// The body spans two frame widths (a mirrored half plus a plain half), so subtracting one
		// frameWidth centres it. originY = -frameHeight starts it just above the top edge.
		this.originX = (this.engine.screenWidth / 2) - frameWidth;
		this.originY = -frameHeight;
		this.tick=0;
		this.mode=0;
		this.state = 0;
		this.bulletX=new int[5];
		this.bulletY=new int[5];
		this.radius=0;
	}
	/**
	 * Starts a new orbiting shot with a radius from GameCanvas.random(70, 80), angle 0 and
	 * spinning on.
	 */
	public final void setSide(int side)
	{
		shotCount = 0;
		radius = GameCanvas.random(70,80);
		angle = 0;
		spinning = true;
		// Side 3 puts the pivot 24 px left of the body's centre line and orbits with increasing
		// angle. Any other value puts it 24 px right, with decreasing angle.
		if (side == 3) {
			spawnX = originX + bodyImages[0].getWidth() - 24;
			direction = 3;
		}else{
			spawnX = originX + bodyImages[0].getWidth() + 24;
			direction = 4;
		}
		// The pivot sits radius pixels below its base, so at angle 0 the bullet (sin/cos of
		// angle+90) starts exactly at originY + 150.
		spawnY = originY + 150 + radius;
	}
	/** This method dynamically spawns the specified bullet to the game world. */
	public final void spawnBullet(int type) {
		BossMonster2 effect = this;
		LayoutNode enemy = new LayoutNode();
		// Type 0 is a typeId 9 bullet starting 7 px left of the centre line, 120 px below originY.
		if (type == 0) {
			enemy.typeId = 9;
			enemy.slot = 8;
			collision.setSpriteFrameIndex(enemy);
			enemy.alive = 1;
			enemy.width = GameCanvas.effectSpec[(enemy.typeId * 5) + 1];
			enemy.height = GameCanvas.effectSpec[(enemy.typeId * 5) + 2];
			enemy.screenX = effect.originX + effect.bodyImages[0].getWidth() - 7;
			enemy.screenY = effect.originY + 120;
			collision.spawnEffect(enemy, (byte) 2, (byte) 1, enemy.screenX, enemy.screenY);
			// nextAction and itemCount hold bullet minus player. The sign of the x part picks the
			// state: positive (player to the left) gives 10, negative gives 6, zero gives 8.
			enemy.nextAction = effect.originX + effect.bodyImages[0].getWidth() - effect.player.screenX;
			enemy.itemCount = effect.originY + 125 - effect.player.screenY;
			if (enemy.nextAction  > 0) {
				enemy.state = 10;
			} else if (enemy.nextAction  < 0) {
				enemy.state = 6;
			} else {
				enemy.state = 8;
			}
		} else if (type == 1 || type == 2) {
			enemy.typeId = 21;
			enemy.slot = 16;
			collision.setSpriteFrameIndex(enemy);
			enemy.alive = 1;
			enemy.width = GameCanvas.effectSpec[(enemy.typeId * 5) + 1];
			enemy.height = GameCanvas.effectSpec[(enemy.typeId * 5) + 2];
			// Types 1 and 2 start 83 px left or right of the centre line. Subtracting half the
			// bullet's width centres it there.
			if (type == 1) {
				enemy.screenX = effect.originX + effect.bodyImages[0].getWidth()
						- (48 + 35) - (enemy.width / 2);
			}else{
				enemy.screenX = effect.originX + effect.bodyImages[0].getWidth()
						+ (48 + 35) - (enemy.width / 2);
			}
			enemy.screenY = effect.originY + 152;
			collision.spawnEffect(enemy, (byte) 2, (byte) 1, enemy.screenX, enemy.screenY);
			enemy.nextAction = enemy.screenX - effect.player.screenX;
			enemy.itemCount = enemy.screenY - effect.player.screenY;
			if (enemy.nextAction  > 0) {
				enemy.state = 10;
			} else if (enemy.nextAction  < 0) {
				enemy.state = 6;
			} else {
				enemy.state = 8;
			}
		}
		// The bullet takes the first null slot below entityCount. If every slot is full it is not
		// stored, but updateDrawOffsets still runs on it.
		for (int p = 0; p < collision.entityCount; p ++) {
			if (collision.enemies[p] == null) {
				collision.enemies[p] = enemy;
				break;
			}
		}
		collision.updateDrawOffsets(enemy);
		// Speed is raised by half after updateDrawOffsets, truncating toward zero: 3 becomes 4
		// (from 4.5), and -3 becomes -4.
		enemy.velocityX = (int) (1.5 * enemy.velocityX);
		enemy.velocityY = (int) (1.5 * enemy.velocityY);
	}
	/** This method updates the model logic and controls animation. */
	public final void update() {
		BossMonster2 model = this;
		switch (model.state) {
			case 0:
			case 1:
			case 2: {
				Image left = model.bodyImages[0];
				Image right = model.bodyImages[0];
				model.engine.drawRegionMirrored(left, model.originX, model.originY, 0, 0, left.getWidth(), left.getHeight());
				model.engine.drawRegion(right,model.originX + model.bodyImages[0].getWidth(), model.originY, 0, 0, right.getWidth(), right.getHeight());
			}
			break;
			default:
		break;
		}
		BossEffect effect = model.effect;
		BossEffect ef = effect;
		// The tick counts every update, before the state switch, so the 8-tick grow and shrink
		// steps measure from where tick was reset to 0.
		ef.tick ++;
			// Each gun hangs 131 px below originY, 48 px either side of the body's centre line.
			// The left one ends at that distance and the right one starts there.
			ef.x = (ef.owner.originX + ef.owner.bodyImages[0].getWidth()) - 48
				- ef.owner.gunImages[0].getWidth();
			ef.y = ef.owner.originY + 131;
			ef.x2 = ef.owner.originX + ef.owner.bodyImages[0].getWidth() + 48;
			ef.y2 = ef.owner.originY + 131;
		switch (ef.state) {
			case 0:
				ef.frameCount = 0;
				ef.drawH = ef.drawW = ef.drawX = ef.drawY = 0;
				ef.draw();
			break;
			// Grows the second gun image at the active gun (mode 0 left, otherwise right) and
			// keeps its box in draw* for the contact test.
			case 1: {
				ef.frameCount = 10;
				ef.draw();
				Image img = ef.owner.gunImages[1];
				int dx = 0;
				int dy = 0;
				int i = 0;
				if(ef.owner.mode == 0) {
					dx = (ef.x + ef.owner.gunImages[0].getWidth()) - 16;
					dy = (ef.y + 32) - ef.owner.gunImages[1].getHeight();
					i = 0;
				} else {
					dx = (ef.x2 + 16) - ef.owner.gunImages[1].getWidth();
					dy = (ef.y2 + 32) - ef.owner.gunImages[1].getHeight();
					i = 1;
				}
				// Size is width/8 * tick: with a 64 px image, tick 4 draws 32 px. Mode 0 draws
				// mirrored, taking the source region from the image's right edge via imgX.
				if (ef.tick < 8 && ef.frameCount > 0) {
					ef.drawX = dx + ((i * ef.owner.gunImages[1].getWidth()) / 8
						* (8 - ef.tick));
					ef.drawY = dy + (ef.owner.gunImages[1].getHeight() / 8
						* (8 - ef.tick));
					ef.drawW = (ef.owner.gunImages[1].getWidth() / 8 * ef.tick);
					ef.drawH = (ef.owner.gunImages[1].getHeight()/ 8
						* ef.tick);
					if(ef.owner.mode == 0) {
						int imgX = img.getWidth()
							- (ef.owner.gunImages[1].getWidth() / 8 * ef.tick);
						ef.owner.engine.drawRegionMirrored(img, ef.drawX, ef.drawY, imgX, 0,
							ef.drawW, ef.drawH);
					} else {
						ef.owner.engine.drawRegion(img, ef.drawX, ef.drawY, 0, 0, ef.drawW,
							ef.drawH);
					}
				} else {
					// At tick 8 or later the full image is drawn and its box stored. The effect
					// then moves to the extend step with speed 1 and tick 0.
					if (ef.frameCount > 0) {
						if(ef.owner.mode == 0) {
							ef.owner.engine.drawRegionMirrored(img, dx, dy, 0, 0,
								img.getWidth(), img.getHeight());
						} else {
							ef.owner.engine.drawRegion(img, dx, dy, 0, 0,
								img.getWidth(), img.getHeight());
						}
					}
					ef.drawX = dx;
					ef.drawY = dy;
					ef.drawW = img.getWidth();
					ef.drawH = img.getHeight();
					ef.state = 2;
					ef.speed = 1;
					ef.tick = 0;
				}
			}
			break;
			// frame counts up to 16, flips speed to -1, and counts back to 0, which takes 32
			// updates from 0. At 0 the gun is back, its image is redrawn at rest and the shrink
			// step follows.
			case 2:
				ef.frame += ef.speed;
				if (ef.frame == 16) {
					ef.speed = -1;
				}
				if (ef.frame == 0) {
					ef.draw();
					if (ef.frameCount > 0) {
						BossEffect e = ef;
						Image xx;
						int ddx = 0;
						int ddy = 0;
						if(e.owner.mode == 0) {
							xx = e.owner.gunImages[1];
							ddx = (e.x + e.owner.gunImages[0].getWidth()) - 16;
							ddy = (e.y + 32) - e.owner.gunImages[1].getHeight();
							e.owner.engine.drawRegionMirrored(xx,ddx, ddy, 0, 0,
								xx.getWidth(), xx.getHeight());
						} else {
							xx = e.owner.gunImages[1];
							ddx = (e.x2 + 16) - e.owner.gunImages[1].getWidth();
							ddy = (e.y2 + 32) - e.owner.gunImages[1].getHeight();
							e.owner.engine.drawRegion(xx, ddx, ddy, 0, 0,
								xx.getWidth(), xx.getHeight());
						}
						e.drawX = ddx;
						e.drawY = ddy;
						e.drawW = xx.getWidth();
						e.drawH = xx.getHeight();
					}
					ef.state = 3;
					ef.tick = 0;
				} else {
					// While extended, the idle gun stays at its rest spot. The active gun is drawn
					// 13*frame px lower, joined by 13 copies of gunImages[2] spaced frame px
					// apart, which is 208 px at frame 16.
					Image img = ef.owner.gunImages[0];
					int dx = 0;
					int dy = 0;
					if(ef.owner.mode == 0) {
						dx = ((ef.owner.originX + ef.owner.bodyImages[0].getWidth())
							- 55) - ef.owner.gunImages[2].getWidth();
						dy = ef.owner.originY + 132;
						ef.owner.engine.drawRegion(
							ef.owner.gunImages[0], ef.x2, ef.y2, 0,
							0, ef.owner.gunImages[0].getWidth(),
							ef.owner.gunImages[0].getHeight());
						ef.lastX2 = ef.x2;
						ef.lastY2 = ef.y2;
					} else {
						dx = ef.owner.originX + ef.owner.bodyImages[0].getWidth() + 55;
						dy = ef.owner.originY + 132;
						ef.owner.engine.drawRegionMirrored(ef.owner.gunImages[0], ef.x, ef.y,
							0, 0, img.getWidth(), img.getHeight());
						ef.lastX = ef.x;
						ef.lastY = ef.y;
					}
					for (int i = 0; i < 13; i ++) {
						ef.owner.engine.drawRegion(ef.owner.gunImages[2], dx, dy
							+ (i * ef.frame), 0, 0,
							ef.owner.gunImages[2].getWidth(), ef.owner.gunImages[2].getHeight());
					}
					if(ef.owner.mode == 0) {
						ef.owner.engine.drawRegionMirrored(img, (dx - 7), dy + (13 * ef.frame), 0, 0,
							img.getWidth(), img.getHeight());
						// last* follow the moved gun so the contact test below checks it where it
						// is drawn.
						ef.lastX = dx - 7;
						ef.lastY = dy + (13 * ef.frame);
						if (ef.frameCount > 0) {
							img = ef.owner.gunImages[1];
							ef.drawX = (dx - 7) + ef.owner.gunImages[0].getWidth() - 16;
							ef.drawY = ((dy + (13 * ef.frame)) + 32)
								- img.getHeight();
							ef.drawW = img.getWidth();
							ef.drawH = img.getHeight();
							ef.owner.engine.drawRegionMirrored(img, ef.drawX, ef.drawY, 0, 0,
								ef.drawW, ef.drawH);
						}
					} else {
						ef.owner.engine.drawRegion(ef.owner.gunImages[0], (dx - 7), dy
							+ (13 * ef.frame), 0, 0,
							ef.owner.gunImages[0].getWidth(), ef.owner.gunImages[0].getHeight());
						ef.lastX2 = dx - 7;
						ef.lastY2 = dy + (13 * ef.frame);
						if (ef.frameCount > 0) {
							img = ef.owner.gunImages[1];
							ef.drawX = ((dx - 7) + 16) - img.getWidth();
							ef.drawY = ((dy + (13 * ef.frame)) + 32)
								- img.getHeight();
							ef.drawW = img.getWidth();
							ef.drawH = img.getHeight();
							ef.owner.engine.drawRegion(img, ef.drawX, ef.drawY, 0, 0, ef.drawW,
								ef.drawH);
						}
					}
				}
			break;
			// Reverse of state 1: the image shrinks from full by width/8 per tick while its offset
			// grows. After 8 ticks the effect returns to rest.
			case 3: {
				ef.draw();
				Image img = ef.owner.gunImages[1];
				int dx = 0;
				int dy = 0;
				int i = 0;
				if(ef.owner.mode == 0) {
					img = ef.owner.gunImages[1];
					dx = (ef.x + ef.owner.gunImages[0].getWidth()) - 16;
					dy = (ef.y + 32) - ef.owner.gunImages[1].getHeight();
					i = 0;
				} else {
					img = ef.owner.gunImages[1];
					dx = (ef.x2 + 16) - ef.owner.gunImages[1].getWidth();
					dy = (ef.y2 + 32) - ef.owner.gunImages[1].getHeight();
					i = 1;
				}
				if (ef.frameCount > 0 && ef.tick < 8) {
					if(ef.owner.mode == 0) {
						int imgX = img.getWidth()
							- ((ef.owner.gunImages[1].getWidth() / 8) * (8 - ef.tick));
						ef.drawX = dx + ((i * ef.owner.gunImages[1].getWidth()) / 8 * ef.tick);
						ef.drawY = dy + (ef.owner.gunImages[1].getHeight() / 8 * ef.tick);
						ef.drawW = (ef.owner.gunImages[1].getWidth() / 8 * (8 - ef.tick));
						ef.drawH = (ef.owner.gunImages[1].getHeight() / 8
							* (8 - ef.tick));
						ef.owner.engine.drawRegionMirrored(img, ef.drawX, ef.drawY, imgX, 0,
							ef.drawW, ef.drawH);
					} else {
						ef.drawX = dx + ((i * ef.owner.gunImages[1].getWidth()) / 8 * ef.tick);
						ef.drawY = dy + (ef.owner.gunImages[1].getHeight() / 8 * ef.tick);
						ef.drawW = (ef.owner.gunImages[1].getWidth()) / 8 * (8 - ef.tick);
						ef.drawH = (ef.owner.gunImages[1].getHeight() / 8
							* (8 - ef.tick));
						ef.owner.engine.drawRegion(img, ef.drawX, ef.drawY, 0, 0, ef.drawW,
							ef.drawH);
					}
				} else {
					ef.state = 0;
					ef.tick = 0;
				}
			}
			break;
			default:
		break;
		}
		// count only rises: starting at the count already reached, each further threshold that
		// range is below adds one. With range 320 from count 0, the thresholds 400 and 350 pass
		// and count becomes 2; the next update starts at index 2.
		for (int i = count; i < thresholds.length; i ++) {
			if (model.range < model.thresholds[i]) {
				count ++;
			}
		}
		for (int i = 0; i < count; i ++) {
			// Each flame cycles frameIndex 0..5 and shows image frameIndex/2, holding each of the
			// three images for two updates.
			model.frameIndex[i] = (model.frameIndex[i] + 1) % 6;
			Image img = model.collision.animFrames2[11][model.frameIndex[i] / 2];
			model.engine.drawRegion(img, model.originX + model.offsetX[i]
				- img.getWidth() / 2, model.originY + model.offsetY[i]
				- img.getHeight(), 0, 0, img.getWidth(), img.getHeight());
		}
		// Runs only when player.state2 is neither 2 nor 3 and player.size is at most 0. The first
		// match wins: touching the left gun also costs timer1 10, the right gun costs timer2 10,
		// and the second image's box (zeroed in state 0) only sets state2.
		if (model.player.state2 != 2
			&& model.player.state2 != 3) {
			if (model.player.size <=0) {
				if (collision.intersects(
					model.player.screenX, model.player.screenY,
					model.player.width, model.player.height,
					model.effect.lastX, model.effect.lastY,
					model.gunImages[0].getWidth(), model.gunImages[0].getHeight())) {
					model.player.state2 = 2;
					model.effect.timer1 -= 10;
				} else if (collision.intersects(
					model.player.screenX, model.player.screenY,
					model.player.width, model.player.height,
					model.effect.lastX2, model.effect.lastY2,
					model.gunImages[0].getWidth(),	model.gunImages[0].getHeight())) {
					model.player.state2 = 2;
					model.effect.timer2 -= 10;
				} else if (collision.intersects(
					model.player.screenX, model.player.screenY,
					model.player.width,
					model.player.height, model.effect.drawX,
					model.effect.drawY, model.effect.drawW,
					model.effect.drawH)) {
					model.player.state2 = 2;
				}
			}
		}
		// The shot's position for this update goes into slot shotCount % 5. sinDeg and cosDeg are
		// treated as scaled by 1000, so radius 80 at angle 0 (trig angle 90) gives x = spawnX + 80
		// and y = spawnY.
		if(model.radius > 0) {
			model.bulletX[model.shotCount % 5] = (model.spawnX + (model.radius *
				model.engine.sinDeg((model.angle + 360 + 90) % 360)) / 1000);
			model.bulletY[model.shotCount % 5] = (model.spawnY - (model.radius *
				model.engine.cosDeg((model.angle + 360 + 90) % 360)) / 1000);
			// Orbits 7 degrees per update until the angle leaves -180..180. From 0 that takes 26
			// updates, reaching 182.
			if(model.spinning && model.angle <= 180 && model.angle >= -180) {
				if(model.direction == 3) {
					model.angle += 7;
				} else {
					model.angle -= 7;
				}
			} else {
				// On leaving the orbit, the current point becomes the new origin and the shot is
				// aimed at the player's centre.
				if(model.spinning) {
					model.spinning = false;
					model.spawnX = model.bulletX[model.shotCount % 5];
					model.spawnY = model.bulletY[model.shotCount % 5];
					int dx = (model.player.screenX + model.player.width / 2) - model.spawnX;
					// A player straight below or above would divide by zero
					if (dx == 0) {
						dx = 1;
					}
					// sh is |dy/dx| scaled by 1000 and compared with tanTable on the same scale.
					// The first i from 1 to 44 with sh < tanTable[i] gives angle i-1, and if there
					// is none the angle stays 45.
					int sh = ((model.player.screenY + model.player.height / 2) - model.spawnY)
						* 1000
						/ dx;
					if(sh < 0) {
						sh = -sh;
					}
					model.angle = 45;
					for (int i = 1; i < 45; i ++) {
						if(sh < model.engine.tanTable[i]) {
							model.angle = i - 1;
							break;
						}
					}
					model.radius = 8;
					// Direction 4 mirrors the angle to 180 minus it. The -90 cancels the +90 in
					// the position formula, so the trig functions see the aimed angle.
					if(model.direction == 4) {
						model.angle = 180 - model.angle;
					}
					model.angle -= 90;
				} else {
					// The outward flight grows radius by 8 per update. Positions are drawn at
					// radius 8 through 152 (19 updates), then radius drops to 0 and the shot ends.
					if(model.radius < 150) {
						model.radius += 8;
					} else {
						model.radius = 0;
					}
				}
			}
			// The trail shows only while shotCount % 10 is 5 to 9, so it blinks in five-update
			// halves. Slots (shotCount+1..+4) % 5 hold the previous four positions, oldest first.
			if (model.shotCount % 10 > 4) {
				for (int i = 1; i < 5; i ++) {
					model.engine.drawRegion(model.bulletImages[1],model.bulletX[(model.shotCount + i) % 5]
						- 7, model.bulletY[(model.shotCount + i) % 5] - 7,
						0, 0,model.bulletImages[1].getWidth(), model.bulletImages[1].getHeight());
					if (model.player.state2 != 2 &&
						model.player.state2 != 3 &&
						model.player.size <= 0) {
						if (collision.intersects(
							model.player.screenX, model.player.screenY,
							model.player.width, model.player.height,
							model.bulletX[(model.shotCount + i) % 5] - 7,
							model.bulletY[(model.shotCount + i) % 5] - 7,
							model.bulletImages[1].getWidth(),
							model.bulletImages[1].getHeight())) {
							// A hit by any bullet image ends the shot by zeroing radius.
							model.player.state2 = 2;
							model.radius = 0;
						}
					}
				}
			}
			model.engine.drawRegion(model.bulletImages[0],model.bulletX[model.shotCount % 5]
				- 8, model.bulletY[model.shotCount % 5] - 8, 0, 0,
				model.bulletImages[0].getWidth(), model.bulletImages[0].getHeight());
			if (model.player.state2 != 2 &&
				model.player.state2 != 3 &&
				model.player.size <= 0) {
				if (collision.intersects(
					model.player.screenX, model.player.screenY,
					model.player.width, model.player.height,
					model.bulletX[model.shotCount % 5] - 8,
					model.bulletY[model.shotCount % 5] - 8,
					model.bulletImages[0].getWidth(),
					model.bulletImages[0].getHeight())) {
					model.player.state2 = 2;
					model.radius = 0;
				}
			}
			model.shotCount ++;
		}
		// In state 2, every third tick a type-10 effect is spawned at a random point over the
		// two-half body.
		if (model.state == 2 && model.tick % 3 == 0) {
			model.collision.spawnEffect(null,(byte) 10, (byte) 9,
				model.originX + GameCanvas.random(0, model.frameWidth << 1),
				model.originY + GameCanvas.random(0, model.frameHeight));
		}
	}
	public BossMonster2() {
	}
	/** Moves a position by an offset, wrapping around at the edges when enabled, and keeps it inside the space. */
	public static int clampPosition(boolean checkFromZero, int currentPos, int moveOffset, int bodySize, int totalSpace) {
		int newPos = currentPos;
		// Wrap around at either edge
		if (moveOffset > 0) {
			// Wrapping happens only from the exact edge. Moving right from totalSpace - bodySize
			// gives 0, moving left from 0 gives the right edge, and a zero offset returns the
			// position untouched.
			if (newPos == totalSpace - bodySize && checkFromZero == true) {
				return 0;
			}
		} else if (moveOffset < 0) {
			if (newPos == 0 && checkFromZero == true) {
				return totalSpace - bodySize;
			}
		} else {
			return newPos;
		}
		newPos += moveOffset;
		// Check that current position is within stage boundary
		if (newPos + bodySize >= totalSpace) {
			newPos = totalSpace - bodySize;
		}
		if (newPos < 0) {
			newPos = 0;
		}
		return newPos;
	}

}
