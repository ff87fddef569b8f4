/*
 * Runs a stationary boss fight: update advances the fight one tick and render draws it. The two
 * methods share lastY, slideWidth and spawnedCount, so update is expected to run before render
 * each frame. Level entities that overlap the central hit box are consumed, and they cut health
 * only while an attack cycle is running. Two slide columns descend in turn and sweep sloped beams
 * that set the player's state2 to 2 on contact. They then collapse floor tiles diagonally and
 * rewrite parts of the level's layoutMode3 table. Once health reaches 1 or less, a scoring step
 * runs and then a countdown sets stageCleared.
 */
package unnamed;

import javax.microedition.lcdui.Image;

public final class Boss3Monster {
	private GameCanvas game;
	private GameLevel stage2;
	private Actor hero;
	int baseX;
	int baseY;
	/**
	 * Together with shakeHeight, this sets the size of the area, measured from x 0 and baseY, in
	 * which render scatters effects during stage 3.
	 */
	int shakeWidth;
	int shakeHeight;
	/**
	 * Starts at 450 in the constructor. It only drops while attackState is nonzero, and render
	 * compares it against spawnThreshold.
	 */
	int health;
	/**
	 * Top of the left slide column. It starts at -296 and moves 5 pixels per active step; both
	 * slides stop retracting once back at or above -296.
	 */
	private int leftSlideY;
	private int rightSlideY;
	boolean active;
	/**
	 * Number of spawnThreshold entries already passed. render raises it and also uses it as the
	 * count of markers to draw.
	 */
	private int spawnedCount;
	private int[] spawnX = { 120, 96, 148 };
	private int[] spawnY = { 48, 77, 56 };
	/**
	 * Health levels, in descending order. Falling below each one reveals the marker at the same
	 * index in spawnX and spawnY.
	 */
	private int[] spawnThreshold = { 150, 100, 50 };
	/**
	 * Per-marker animation counter, cycled through 0..5 by render.
	 */
	private int[] spawnFrame;
	/**
	 * 0 means waiting, 1 means the left slide sequence is running, and 2 means it has finished.
	 * The right slide starts 30 ticks after this reaches 2.
	 */
	private int leftArmState;
	/**
	 * Attack cycle: 0 idle, 1 wind-up of 10 ticks, 2 firing window of 20 ticks. Hits only hurt
	 * while this is nonzero.
	 */
	private int attackState;
	private int rightArmState;
	/**
	 * Phase of the left slide: 0 descend, 1 beam, 2 collapse, 3 retract only. rightPhase follows
	 * the same scheme.
	 */
	private int leftPhase;
	private int rightPhase;
	private int timer;
	private int attackTimer;
	private int idleTimer;
	private int leftSlideTimer;
	private int rightSlideTimer;
	private Image[] leftImages;
	private Image[] rightImages;
	/**
	 * Selects the hand overlay frame in render. 0 hides it, and 1..3 pick leftImages[6..8] of the
	 * current colour set.
	 */
	private int handEffect;
	/**
	 * Current map row for the collapse loop. Despite the name, this is the row the left slide's
	 * collapse works from; it moves up one row per collapse step.
	 */
	private short rightRow;
	private short leftRow;
	private short[] leftTiles;
	private short[] rightTiles;
	/**
	 * Per-part {x, y} offsets from x 0 and baseY. Row 1 places the left arm, row 2 the centre hit
	 * box and hand, row 3 the right arm, and row 4 the right slide column. Row 0 is not read here.
	 */
	private static int[][] offsets;
	/**
	 * Fight stage handled by update: 0 fighting, 2 a short pause that awards the score, 3 a
	 * countdown to stageCleared.
	 */
	private byte stage;
	/**
	 * Chooses a group of nine frames in leftImages (index colorSet * 9). It is reset to 0 each
	 * fighting tick and set to 1 on a tick where a hit does damage.
	 */
	private int colorSet;
	/**
	 * Slide position that render snapshots during the growing beam phase. The shrinking beam width
	 * is then derived from how far the slide has moved past it.
	 */
	private int lastY;
	/**
	 * Current beam length in pixels. It is written by both update and render.
	 */
	private int slideWidth;

	static {
		Boss3Monster.offsets = new int[][] { { 0, 0 }, { 0, 52 }, { 106, 46 },
				{ 223, 52 }, { 222, 0 } };
	}

	public Boss3Monster(final GameCanvas game, final Actor hero,
			final GameLevel stage2) {
		this.health = 450;
		this.active = false;
		this.spawnedCount = 0;
		this.spawnFrame = new int[3];
		this.leftTiles = new short[] { 22, 696, 1118, 2, 3, 14, 692, 1118, 2, 2,
				24, 700, 28, 1, 1, 16, 696, 28, 1, 1, 8, 692, 28, 1, 1, 22,
				699, 29, 1, 1, 14, 695, 29, 1, 1, 6, 691, 29, 1, 1 };
		this.rightTiles = new short[] { 0, 705, 1118, 1, 5, 4, 701, 1118, 1, 4,
				8, 697, 1118, 1, 3, 12, 693, 1118, 1, 2, 0, 708, 30, 1, 1, 4,
				704, 30, 1, 1, 8, 700, 30, 1, 1, 12, 696, 30, 1, 1, 0, 708,
				31, 1, 1, 4, 704, 31, 1, 1, 8, 700, 31, 1, 1, 12, 696, 31, 1,
				1, 8, 692, 28, 1, 1 };
		final short[][] array = new short[10][];
		array[0] = new short[2];
		array[1] = new short[] { 1, 0 };
		array[2] = new short[] { 2, 1 };
		array[3] = new short[] { 3, 1 };
		array[4] = new short[] { 4, 2 };
		array[5] = new short[] { 4, 2 };
		array[6] = new short[] { 5, 3 };
		array[7] = new short[] { 6, 3 };
		array[8] = new short[] { 7, 4 };
		array[9] = new short[] { 8, 4 };
		this.game = game;
		this.hero = hero;
		this.stage2 = stage2;
		this.baseX = 0;
		this.baseY = -10;
		this.shakeWidth = 240;
		this.shakeHeight = 107;
		this.leftArmState = 0;
		this.attackState = 0;
		this.rightArmState = 0;
		this.leftPhase = 0;
		this.rightPhase = 0;
		this.handEffect = 0;
		this.attackTimer = 0;
		this.idleTimer = 0;
		this.leftSlideTimer = 0;
		this.rightSlideTimer = 0;
		// Each sheet is loaded, cut into frames and released before the next load, so the shared
		// spriteSheet holds one sheet at a time.
		this.game.spriteSheet.load("Img/monster/boss3_0.epg");
		this.leftImages = this.game.spriteSheet.getFramesByColumn();
		this.game.spriteSheet.release();
		this.game.spriteSheet.load("Img/monster/boss3_1.epg");
		this.rightImages = this.game.spriteSheet.getFramesByColumn();
		this.game.spriteSheet.release();
		// Both slides start fully hidden at -296, the same value at which retraction stops.
		this.leftSlideY = -296;
		this.rightSlideY = -296;
		this.rightRow = 688;
		this.leftRow = 708;
		this.stage = 0;
	}

	public final void update() {
		switch (this.stage) {
			case 0: {
				this.colorSet = 0;
				// Each live entity overlapping the 28x34 box at offsets[2] is marked alive = 2
				// with its timer reset, whether or not it does damage.
				for (int i = 0; i < this.stage2.entityCount; ++i) {
					final LayoutNode layoutNode;
					if ((layoutNode = this.stage2.entities[i]) != null
							&& layoutNode.alive == 1
							&& GameLevel.intersects(layoutNode.screenX,
									layoutNode.screenY, layoutNode.width,
									layoutNode.height,
									0 + Boss3Monster.offsets[2][0], this.baseY
											+ Boss3Monster.offsets[2][1],
									28, 34)) {
						layoutNode.alive = 2;
						layoutNode.timer = 0;
						// hits only count while an attack is running
						if (this.attackState != 0) {
							if (this.health > 1) {
								this.colorSet = 1;
								// Damage is read from the fifth value of the entity type's
								// five-value record in effectSpec; for typeId 3 that is
								// effectSpec[19]. One large hit can take health below zero, for
								// example 10 - 12 = -2, which still ends the fight.
								this.health -= GameCanvas.effectSpec[5
										* layoutNode.typeId + 4];
							}
							if (this.health <= 1) {
								this.stage = 2;
								this.timer = 0;
							}
						}
					}
				}
				++this.timer;
				break;
			}
			// timer is 0 on entry, so two ticks pass (0→1, 1→2) and the third tick awards the
			// score, clears units and moves to stage 3.
			case 2:
				if (this.timer < 2) {
					++this.timer;
					break;
				}
				this.timer = 0;
				GameLevel.scores[2] += 30000;
				this.stage2.clearUnits();
				this.stage = 3;
				break;
			case 3: {
				// timer is reset to 0 when stage 3 begins, so stageCleared is set on the first
				// update after timer reaches 51, and on every update after that.
				if (this.timer > 50) {
					this.stage2.stageCleared = true;
					break;
				}
				++this.timer;
				break;
			}
			default:
				break;
		}
		final int centerX = this.stage2.player.screenX
				+ this.stage2.player.width / 2;
		final int centerY = this.stage2.player.screenY
				+ this.stage2.player.height / 2;
		// While negative, baseY follows the scroll: scrollRow 720 gives (6 << 3) - 107 = -59. Once
		// the formula turns positive (for example 5 at row 728), the next tick clamps it to 0, and
		// after that neither branch changes it.
		if (this.baseY < 0) {
			this.baseY = (this.stage2.scrollRow - 714 << 3)
					- this.shakeHeight;
		} else if (this.baseY > 0) {
			this.baseY = 0;
		}
		// timer rises by one each fighting tick, so this two-tick window starts the left slide at
		// timer 51.
		if (this.leftArmState == 0 && this.timer > 50 && this.timer < 53) {
			this.leftArmState = 1;
		}
		if (this.rightArmState == 0 && this.leftArmState == 2) {
			if (this.idleTimer < 30) {
				++this.idleTimer;
			} else {
				this.rightArmState = 1;
			}
		}
		if (this.attackState == 0) {
			// The cycle starts at timer 1, 141, 281 and so on. Because a full cycle takes about 30
			// ticks, the next start is not missed.
			if (this.timer % 140 == 1) {
				this.attackState = 1;
				this.handEffect = 1;
			}
		} else if (this.attackState == 1) {
			if (this.attackTimer < 10) {
				++this.attackTimer;
				if (this.attackTimer == 5) {
					this.handEffect = 2;
				}
			} else {
				this.attackTimer = 0;
				this.attackState = 2;
				this.handEffect = 3;
			}
		} else if (this.attackState == 2) {
			if (this.attackTimer < 20) {
				// attackTimer is checked at 0..19 before being incremented, so shots fire at 1, 9
				// and 17, which gives three per cycle.
				if (this.attackTimer % 8 == 1) {
					final int originX = 0;
					final int startY = 67;
					final int startX = 117;
					final Boss3Monster boss3Monster = this;
					if (this.stage2.player != null) {
						final LayoutNode layoutNode2;
						(layoutNode2 = new LayoutNode()).typeId = 15;
						layoutNode2.slot = 12;
						boss3Monster.stage2.setSpriteFrameIndex(layoutNode2);
						layoutNode2.frame = 0;
						// nextAction and itemCount store the offset from the hero to the hand;
						// state picks one of three values depending on which half of the screen
						// the hero is in.
						layoutNode2.nextAction = Boss3Monster.offsets[2][0]
								- boss3Monster.hero.screenX;
						layoutNode2.itemCount = Boss3Monster.offsets[2][1]
								- boss3Monster.hero.screenY;
						layoutNode2.alive = 1;
						layoutNode2.width = GameCanvas.effectSpec[5
								* layoutNode2.typeId + 1];
						layoutNode2.height = GameCanvas.effectSpec[5
								* layoutNode2.typeId + 2];
						layoutNode2.screenX = 117;
						layoutNode2.screenY = 67;
						if (boss3Monster.hero.screenX < boss3Monster.game.screenWidth / 2) {
							layoutNode2.state = 10;
						} else if (boss3Monster.hero.screenX > boss3Monster.game.screenWidth / 2) {
							layoutNode2.state = 6;
						} else {
							layoutNode2.state = 8;
						}
						// The node is stored in the first empty enemies slot among the first
						// entityCount entries.
						for (int i = 0; i < boss3Monster.stage2.entityCount; ++i) {
							if (boss3Monster.stage2.enemies[i] == null) {
								boss3Monster.stage2.enemies[i] = layoutNode2;
								break;
							}
						}
						boss3Monster.stage2.updateDrawOffsets(layoutNode2);
					}
				}
				++this.attackTimer;
				if (this.attackTimer == 10) {
					this.handEffect = 2;
				} else if (this.attackTimer == 15) {
					this.handEffect = 1;
				}
			} else {
				this.attackTimer = 0;
				this.attackState = 0;
				this.handEffect = 0;
			}
		}
		// Slide logic runs only on even level ticks, so each step below spans two ticks.
		if (this.leftArmState == 1 && this.stage2.tick % 2 == 0) {
			if (this.leftPhase == 0) {
				// 26 steps of 5 bring leftSlideY from -296 to -166. The 27th step moves to the
				// beam phase without moving.
				if (this.leftSlideTimer < 26) {
					this.leftSlideY += 5;
					++this.leftSlideTimer;
				} else {
					this.leftSlideTimer = 0;
					this.leftPhase = 1;
				}
			} else if (this.leftPhase == 1) {
				if (this.leftSlideTimer < 29) {
					++this.leftSlideTimer;
					if (this.stage2.player.state2 != 2
							&& this.stage2.player.state2 != 3) {
						// The beam grows on each step: t=1 gives (440/50 << 1) + 1 = 17, and t=29
						// gives (6600/50 << 1) + 1 = 265.
						this.slideWidth = (220 * (this.leftSlideTimer + 1) / 50 << 1) + 1;
						// the beam slopes down by half a pixel per pixel of width
						if (centerX <= 26 + this.slideWidth) {
							// Beam top at the player's x. It starts 34 pixels below the arm head,
							// which sits four segment heights below leftSlideY. The hit band is 6
							// pixels tall.
							final int beamY = this.leftSlideY + 4
									* this.leftImages[3].getHeight() + 34
									+ (centerX - 26) / 2;
							if (centerY >= beamY && centerY <= beamY + 6) {
								this.stage2.player.state2 = 2;
							}
						}
					}
				} else if (this.leftSlideTimer >= 76) {
					this.leftSlideTimer = 0;
					this.leftPhase = 2;
					// Copies the 40-entry leftTiles block over the start of layoutMode3 once the
					// slide has travelled 47 steps past the beam start.
					for (int i = 0; i < this.leftTiles.length; ++i) {
						this.stage2.layoutMode3[i] = this.leftTiles[i];
					}
				} else {
					this.stage2.scrollLocked = true;
					this.leftSlideY += 5;
					++this.leftSlideTimer;
					if (this.stage2.player.state2 != 2
							&& this.stage2.player.state2 != 3) {
						// *192/192 leaves the distance unchanged, so the beam loses 5 pixels per
						// step: after 10 steps, with the slide 50 pixels past lastY, it is 170.
						this.slideWidth = 220
								- (this.leftSlideY - this.lastY) * 192
								/ 192;
						if (centerX <= 26 + this.slideWidth) {
							final int beamY = this.leftSlideY + 4
									* this.leftImages[3].getHeight() + 34
									+ (centerX - 26) / 2;
							if (centerY >= beamY && centerY <= beamY + 6) {
								this.stage2.player.state2 = 2;
							}
						}
					}
				}
			} else if (this.leftPhase >= 2) {
				++this.leftSlideTimer;
				if (this.leftPhase == 2) {
					// break away one diagonal row of floor tiles per step
					for (int i = 6; i < 30; ++i) {
						this.stage2.tiles[(this.rightRow + (i - 6) / 2)
								* this.stage2.mapWidth + i] = 2115;
					}
					for (int i = 5; i < 8; ++i) {
						// Steps down the second value of the five-short records 5, 6 and 7 in
						// layoutMode3 by one on each collapse step.
						--this.stage2.layoutMode3[i * 5 + 1];
					}
					// A player right of x 64 and on or below the line y = 284 - (x - 64) / 2 is
					// pushed down 8 pixels, unless their bottom edge has already reached the
					// screen bottom.
					if (this.stage2.player.screenX > 64
							&& this.stage2.player.screenY >= 284 - (this.stage2.player.screenX - 64) / 2
							&& this.stage2.player.screenY
									+ this.stage2.player.height < this.game.screenHeight) {
						final Actor player = this.stage2.player;
						player.screenY += 8;
					}
					--this.rightRow;
				}
				// leftSlideTimer was reset at the phase change, so the collapse runs for 40 steps.
				// Retraction at 5 per step continues until the slide is back at -296.
				if (this.leftSlideTimer >= 40) {
					this.leftPhase = 3;
				}
				if (this.leftSlideY > -296) {
					this.leftSlideY -= 5;
				} else {
					this.stage2.scrollLocked = false;
					this.leftArmState = 2;
				}
			}
		}
		if (this.rightArmState == 1 && this.stage2.tick % 2 == 0) {
			if (this.rightPhase == 0) {
				// 23 steps of 5 bring rightSlideY from -296 to -181.
				if (this.rightSlideTimer < 23) {
					this.rightSlideY += 5;
					++this.rightSlideTimer;
				} else {
					this.rightSlideTimer = 0;
					this.rightPhase = 1;
				}
			} else if (this.rightPhase == 1) {
				if (this.rightSlideTimer < 25) {
					++this.rightSlideTimer;
					if (this.stage2.player.state2 != 2
							&& this.stage2.player.state2 != 3) {
						// The right beam extends leftward from x offsets[4][0] - 12 (210): t=24
						// gives 216*25/50 << 1 = 216.
						this.slideWidth = 216 * (this.rightSlideTimer + 1) / 50 << 1;
						if (centerX >= 0 + Boss3Monster.offsets[4][0]
								- 12 - this.slideWidth) {
							// The right beam drops 1 pixel per 4 pixels leftward, with an 8-pixel
							// hit band, matching the 56 across and 14 down tiling in render.
							final int beamY = this.rightSlideY + 4
									* this.leftImages[3].getHeight() + 34
									+ (0 + Boss3Monster.offsets[4][0]
											- 12 - centerX)
									/ 4;
							if (centerY >= beamY && centerY <= beamY + 8) {
								this.stage2.player.state2 = 2;
							}
						}
					}
				} else if (this.rightSlideTimer >= 67) {
					this.rightSlideTimer = 0;
					this.rightPhase = 2;
					for (int i = 0; i < this.rightTiles.length; ++i) {
						// The 65-entry rightTiles block is written to layoutMode3 from index 20
						// onward, overlapping the tail of the left block.
						this.stage2.layoutMode3[i + 20] = this.rightTiles[i];
					}
				} else {
					this.stage2.scrollLocked = true;
					this.rightSlideY += 5;
					++this.rightSlideTimer;
					if (this.stage2.player.state2 != 2
							&& this.stage2.player.state2 != 3) {
						// The width shrinks by 8/10 of the distance moved: 100 pixels past lastY
						// gives 216 - 80 = 136. It bottoms out at 85 once the distance reaches
						// about 164.
						this.slideWidth = 216 - (this.rightSlideY - this.lastY << 3) / 10;
						if (this.slideWidth <= 85) {
							this.slideWidth = 85;
						}
						if (centerX >= 0 + Boss3Monster.offsets[4][0]
								- 12 - this.slideWidth) {
							final int beamY = this.rightSlideY + 4
									* this.leftImages[3].getHeight() + 34
									+ (0 + Boss3Monster.offsets[4][0]
											- 12 - centerX)
									/ 4;
							if (centerY >= beamY && centerY <= beamY + 8) {
								this.stage2.player.state2 = 2;
							}
						}
					}
				}
			} else if (this.rightPhase >= 2) {
				++this.rightSlideTimer;
				if (this.rightPhase == 2) {
					for (int i = 0; i < 16; ++i) {
						// Sets column i on row leftRow - i for columns 0..15, which gives a
						// diagonal rising to the right; leftRow moves up one row per step.
						this.stage2.tiles[(this.leftRow - i)
								* this.stage2.mapWidth + i] = 2115;
					}
					for (int i = 12; i < 17; ++i) {
						--this.stage2.layoutMode3[i * 5 + 1];
					}
					// Pushes down a player left of x 128 whose y is at least x + 140.
					if (this.stage2.player.screenX < 128
							&& this.stage2.player.screenY >= 160 + this.stage2.player.screenX - 20
							&& this.stage2.player.screenY
									+ this.stage2.player.height < this.game.screenHeight) {
						final Actor player2 = this.stage2.player;
						player2.screenY += 8;
					}
					--this.leftRow;
				}
				if (this.rightSlideTimer >= 40) {
					this.rightPhase = 3;
				}
				if (this.rightSlideY > -296) {
					this.rightSlideY -= 5;
				} else {
					this.stage2.scrollLocked = false;
					this.rightArmState = 2;
				}
			}
		}
		// Units are added on multiples of 60, and on multiples of 90 that are not also multiples
		// of 60, for example at 60, 90, 120 and 180, but not at 180 through the second branch.
		if (this.timer % 60 == 0) {
			this.stage2.addUnit((byte) 28, 0, 0, (byte) 15, (short) 0,
					160, 64, (byte) 8, (byte) 0, (byte) 2);
		} else if (this.timer % 90 == 0) {
			this.stage2.addUnit((byte) 28, 0, 0, (byte) 15, (short) 1,
					64, 64, (byte) 8, (byte) 0, (byte) 2);
		}
	}

	public final void render() {
		// The body is drawn twice: once at x 0 and once via drawImageRight one image width further
		// right.
		final Image image = this.leftImages[this.colorSet * 9];
		this.game.drawImage(image, 0, this.baseY);
		this.game.drawImageRight(image, 0 + image.getWidth(), this.baseY);
		if (this.leftArmState == 1) {
			// With leftArmState equal to 1, the index works out to frame 2 of the colour set; the
			// same holds for the right arm below.
			final Image image2 = this.leftImages[1 + this.leftArmState % 2 + this.colorSet * 9];
			this.game.drawImage(image2,
					0 + Boss3Monster.offsets[1][0], this.baseY
							+ Boss3Monster.offsets[1][1]);
		}
		if (this.rightArmState == 1) {
			final Image image3 = this.leftImages[1 + this.rightArmState % 2 + this.colorSet * 9];
			this.game.drawImage(image3,
					0 + Boss3Monster.offsets[3][0], this.baseY
							+ Boss3Monster.offsets[3][1]);
		}
		if (this.handEffect > 0) {
			final Image image4 = this.leftImages[5 + this.handEffect % 4 + this.colorSet * 9];
			this.game.drawImage(image4,
					0 + Boss3Monster.offsets[2][0], this.baseY
							+ Boss3Monster.offsets[2][1]);
			this.game.drawImageRight(image4, 0
					+ Boss3Monster.offsets[2][0] + image4.getWidth(), this.baseY
					+ Boss3Monster.offsets[2][1]);
		}
		final Image image5 = this.leftImages[3 + this.colorSet * 9];
		// The clip starts at y 54, so the descending columns are hidden above that line.
		GameCanvas.graphics.setClip(0, 54, this.game.screenWidth,
				this.game.screenHeight - 54);
		for (int i = 0; i < 5; ++i) {
			// Five segments are stacked from one segment height above leftSlideY. The arm head
			// goes at four heights below, and anchor 20 is TOP | LEFT.
			GameCanvas.graphics.drawImage(image5, 0, this.leftSlideY
					+ (i - 1) * image5.getHeight(), 20);
		}
		Image image6 = this.leftImages[4 + this.colorSet * 9];
		if (this.leftPhase == 1) {
			image6 = this.leftImages[5 + this.colorSet * 9];
		}
		GameCanvas.graphics.drawImage(image6, 0, this.leftSlideY + 4
				* this.leftImages[3].getHeight(), 20);
		GameCanvas.graphics.setClip(0, 0, this.game.screenWidth,
				this.game.screenHeight);
		if (this.leftArmState == 1 && this.leftPhase == 1) {
			if (this.leftSlideTimer < 29) {
				// update reads this snapshot to shrink the beam once the growing phase ends.
				this.lastY = this.leftSlideY;
				final int beamWidth = (220 * (this.leftSlideTimer + 1) / 50 << 1) + 1;
				// The clip reveals only as much of the tiled beam as beamWidth allows. Its height
				// of beamWidth / 2 + 6 follows the half-pixel slope that update's hit test uses.
				GameCanvas.graphics.setClip(26,
						this.leftSlideY + 4
								* this.leftImages[3].getHeight() + 34, beamWidth,
						beamWidth / 2 + 6);
				for (int i = 0; i < 5; ++i) {
					GameCanvas.graphics.drawImage(
							this.rightImages[0],
							26 + i * 44,
							this.leftSlideY + 4
									* this.leftImages[3].getHeight() + 34
									+ i * 22, 20);
				}
				this.game.drawRegion(this.rightImages[0], beamWidth + 26 - 13,
						this.leftSlideY + 4
								* this.leftImages[3].getHeight() + 34
								+ (beamWidth - 17) / 2, 48, 22, 13, 11);
			} else if (this.leftSlideTimer < 76) {
				final int beamWidth = 220
						- (this.leftSlideY - this.lastY) * 192
						/ 192;
				GameCanvas.graphics.setClip(26,
						this.leftSlideY + 4
								* this.leftImages[3].getHeight() + 34, beamWidth,
						beamWidth / 2 + 6);
				for (int i = 0; i < 5; ++i) {
					GameCanvas.graphics.drawImage(
							this.rightImages[0],
							26 + i * 44,
							this.leftSlideY + 4
									* this.leftImages[3].getHeight() + 34
									+ i * 22, 20);
				}
				// Level images 28 and 29 are drawn stepping up and right, clipped to the area
				// beyond the beam tip.
				GameCanvas.graphics.setClip(beamWidth + 11, 0,
						this.game.screenWidth + 11 + beamWidth,
						this.game.screenHeight);
				for (int i = 0; i < 3; ++i) {
					GameCanvas.graphics.drawImage(this.stage2.images[28],
							64 + (i << 6), 288 - (i << 5), 20);
					GameCanvas.graphics.drawImage(this.stage2.images[29],
							48 + (i << 6), 296 - (i << 5), 20);
				}
				GameCanvas.graphics.setClip(0, 0, this.game.screenWidth,
						this.game.screenHeight);
				GameCanvas.graphics.drawImage(
						this.rightImages[2 + GameCanvas.random(0, 2)],
						beamWidth + 26 - 15,
						this.leftSlideY + 4
								* this.leftImages[3].getHeight() + 34
								+ (beamWidth - 4 - 15) / 2, 20);
			}
		}
		final Image image7 = this.leftImages[3 + this.colorSet * 9];
		GameCanvas.graphics.setClip(0, 54, this.game.screenWidth,
				this.game.screenHeight - 54);
		for (int i = 0; i < 4; ++i) {
			GameCanvas.graphics.drawImage(image7, 0
					+ Boss3Monster.offsets[4][0]
					+ 4, this.rightSlideY + i * image7.getHeight(), 20);
		}
		Image image8 = this.leftImages[4 + this.colorSet * 9];
		int armShift = 0;
		if (this.rightPhase == 1) {
			image8 = this.leftImages[5 + this.colorSet * 9];
			armShift = 12;
		}
		// Transform 2 is Sprite.TRANS_MIRROR, so the right arm head is the left one flipped;
		// during the beam phase it is shifted 12 pixels left.
		GameCanvas.graphics.drawRegion(image8, 0, 0, image8.getWidth(),
				image8.getHeight(), 2, 0 + Boss3Monster.offsets[4][0] - armShift,
				this.rightSlideY + 4 * this.leftImages[3].getHeight(), 20);
		GameCanvas.graphics.setClip(0, 0, this.game.screenWidth,
				this.game.screenHeight);
		if (this.rightArmState == 1 && this.rightPhase == 1) {
			if (this.rightSlideTimer < 25) {
				// The right beam code in render overwrites the shared slideWidth as well as lastY.
				this.lastY = this.rightSlideY;
				this.slideWidth = 216 * (this.rightSlideTimer + 1) / 50 << 1;
				GameCanvas.graphics.setClip(0 + Boss3Monster.offsets[4][0]
						- 12 - this.slideWidth, this.rightSlideY + 4 * this.leftImages[3].getHeight() + 34,
						this.slideWidth, this.slideWidth / 4 + 8);
				for (int i = 0; i < 5; ++i) {
					GameCanvas.graphics.drawImage(
							this.rightImages[1],
							0 + Boss3Monster.offsets[4][0] - 12
									- this.rightImages[1].getWidth() - i * 56,
							this.rightSlideY + 4
									* this.leftImages[3].getHeight() + 34
									+ i * 14, 20);
				}
				GameCanvas.graphics.drawImage(this.rightImages[1],
						0 + Boss3Monster.offsets[4][0] - 12 - this.slideWidth,
						this.rightSlideY + 4 * this.leftImages[3].getHeight() + 34
								+ (this.slideWidth - this.rightImages[1].getWidth())
								/ 4, 20);
			} else if (this.rightSlideTimer < 67) {
				this.slideWidth = 216 - (this.rightSlideY - this.lastY << 3) / 10;
				if (this.slideWidth <= 85) {
					this.slideWidth = 85;
				}
				GameCanvas.graphics.setClip(0 + Boss3Monster.offsets[4][0]
						- 12 - this.slideWidth, this.rightSlideY + 4 * this.leftImages[3].getHeight() + 34,
						this.slideWidth, this.slideWidth / 4 + 8);
				for (int i = 0; i < 5; ++i) {
					GameCanvas.graphics.drawImage(
							this.rightImages[1],
							0 + Boss3Monster.offsets[4][0] - 12
									- this.rightImages[1].getWidth() - i * 56,
							this.rightSlideY + 4
									* this.leftImages[3].getHeight() + 34
									+ i * 14, 20);
				}
				GameCanvas.graphics.drawImage(this.rightImages[1],
						0 + Boss3Monster.offsets[4][0] - 12 - this.slideWidth,
						this.rightSlideY + 4 * this.leftImages[3].getHeight() + 34
								+ (this.slideWidth - this.rightImages[1].getWidth())
								/ 4, 20);
				GameCanvas.graphics.drawImage(
						this.rightImages[5 + GameCanvas.random(0, 2)],
						0 + Boss3Monster.offsets[4][0] - 12
								- this.slideWidth, this.rightSlideY + 4
								* this.leftImages[3].getHeight() + 34
								+ this.slideWidth / 4 - 7, 20);
				GameCanvas.graphics.setClip(0, 0, 0
						+ Boss3Monster.offsets[4][0] - 4 - this.slideWidth,
						this.game.screenHeight);
				for (int i = 0; i < 4; ++i) {
					GameCanvas.graphics.drawImage(this.stage2.images[30], i << 5,
							160 + (i << 5), 20);
					GameCanvas.graphics.drawImage(this.stage2.images[31], i << 5,
							160 + (i << 5), 20);
				}
				GameCanvas.graphics.drawImage(this.stage2.images[28], 64, 288, 20);
			}
		}
		// Starts at spawnedCount so each threshold is counted once. With health 40 and none
		// counted yet, the loop passes 150, 100 and 50, and spawnedCount ends at 3.
		for (int i = this.spawnedCount; i < this.spawnThreshold.length; ++i) {
			if (this.health < this.spawnThreshold[i]) {
				++this.spawnedCount;
			}
		}
		for (int i = 0; i < this.spawnedCount; ++i) {
			// Cycles 0..5, so dividing by 2 shows each of three frames for two renders. Each
			// marker is drawn with its bottom centred on the spawn point.
			this.spawnFrame[i] = (this.spawnFrame[i] + 1) % 6;
			final Image image9 = this.stage2.animFrames2[11][this.spawnFrame[i] / 2];
			this.game.drawImage(
					image9,
					0 + this.spawnX[i] - image9.getWidth() / 2,
					this.baseY + this.spawnY[i] - image9.getHeight());
		}
		// Every third level tick during stage 3, an effect appears at a random point in the
		// shakeWidth by shakeHeight area.
		if (this.stage == 3 && this.stage2.tick % 3 == 0) {
			this.stage2.spawnEffect(null, (byte) 10, (byte) 9, 0
					+ GameCanvas.random(0, this.shakeWidth), this.baseY
					+ GameCanvas.random(0, this.shakeHeight));
		}
	}
}
