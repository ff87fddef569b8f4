/*
 * Drives a boss made of a body image and four directional frame sets, placed by its top-left
 * offset, and spawns its attacks as LayoutNode effects in the shared GameLevel enemy array. The
 * constructor loads every image through GameCanvas.loadFrames and takes the boss size from the
 * body image, so spawnAttack's position math depends on construction having finished. spawnAttack
 * picks a launch point from the anchors table plus the current offset, registers each node with
 * the level, and puts it in the first free enemy slot. A stable merge sort for object arrays is
 * kept here as a static helper.
 */
package unnamed;

import javax.microedition.lcdui.Image;

public class BossMonster {
	int offsetX;
	int offsetY;
	int width;
	int height;
	int range;
	boolean active;
	int counter;
	int stepCount;
	int phase;
	int mode;
	int cooldown;
	int attackTimer;
	int animTick;
	int lastDir;
	int hitTick;
	int pauseTimer;
	int burstCount;
	int maxBurst;
	Image bodyImage;
	Image[] leftFrames;
	Image[] rightFrames;
	Image[] upFrames;
	Image[] downFrames;
	int leftCount;
	int rightCount;
	int upCount;
	int downCount;
	/**
	 * Start number of each image group passed to loadFrames, in the order body, left, right, up,
	 * down. Each start is the previous start plus that group's count: 0+1=1, 1+2=3, 3+2=5, 5+3=8.
	 */
	private int[] frameIndices;
	int angle;
	int[] xCoords;
	int[] yCoords;
	int[] thresholds;
	int[] results;
	GameCanvas core;
	GameLevel spriteList;
	Actor player;
	private int bulletTypeCount;
	/**
	 * Points measured from offsetX/offsetY. In the shown code, row 1 is the origin for type 0
	 * shots, and rows 4 and 5 are the origins for types 1 and 2.
	 */
	int[][] anchors;
	byte speed;
	/**
	 * Horizontal aim of type 0 shots, kept between calls. It changes only when mode is 1 and the
	 * player stands in an outer third of the screen.
	 */
	private int shotDir;

public BossMonster(GameCanvas core, Actor player, GameLevel spriteLevel)
{
	this.range = 350;
	this.active = false;
	this.maxBurst = 2;
	this.leftCount = 2;
	this.rightCount = 2;
	this.upCount = 3;
	this.downCount = 3;
	int[] indices = new int[5];
	indices[0] = 0;
	indices[1] = 1;
	indices[2] = 3;
	indices[3] = 5;
	indices[4] = 8;
	this.frameIndices = indices;
	this.angle = 0;
	this.xCoords = new int[] { 127, 74, 138, 62 };
	this.yCoords = new int[] { 77, 77, 106, 106 };
	this.thresholds = new int[] { 150, 100, 70, 40 };
	this.results = new int[4];
	this.bulletTypeCount = 6;
	this.anchors = new int[][] { new int[2], { 80, 68 }, { 15, 164 }, { 151, 164 }, { 32, 105 }, { 153, 105 }, { 71, 145 } };
	this.core = core;
	this.player = player;
	this.spriteList = spriteLevel;
	this.leftFrames = new Image[this.leftCount];
	this.rightFrames = new Image[this.rightCount];
	this.upFrames = new Image[this.upCount];
	this.downFrames = new Image[this.downCount];
	Image[] bodyHolder = new Image[1];
	// The body image uses a one-element holder because loadFrames fills an array; its start and
	// end numbers are both 0.
	this.core.loadFrames(bodyHolder, 0, "boss2", this.frameIndices[0], this.frameIndices[0], "Img/monster/");
	this.bodyImage = bodyHolder[0];
	this.core.loadFrames(this.leftFrames, 0, "boss2", this.frameIndices[1], this.frameIndices[1] + this.leftCount - 1, "Img/monster/");
	this.core.loadFrames(this.rightFrames, 0, "boss2", this.frameIndices[2], this.frameIndices[2] + this.rightCount - 1, "Img/monster/");
	this.core.loadFrames(this.upFrames, 0, "boss2", this.frameIndices[3], this.frameIndices[3] + this.upCount - 1, "Img/monster/");
	this.core.loadFrames(this.downFrames, 0, "boss2", this.frameIndices[4], this.frameIndices[4] + this.downCount - 1, "Img/monster/");
	// The size comes from the body image, so the body image must have loaded before these lines
	// run.
	this.width = this.bodyImage.getWidth();
	this.height = this.bodyImage.getHeight();
	// Centres the boss horizontally. A starting y of minus the height puts its bottom edge at the
	// top of the screen.
	this.offsetX = (core.screenWidth - this.width) / 2;
	this.offsetY = -this.height;
	this.counter = 0;
	this.phase = 0;
	this.cooldown = 0;
	this.attackTimer = 0;
	this.pauseTimer = 0;
	this.stepCount = 0;
	this.mode = 0;
	this.animTick = 0;
	this.hitTick = 0;
	this.burstCount = 0;
	this.speed = 4;
}

/**
 * Types 1 and 2 each add one effect node of typeId 10, and type 0 adds two of typeId 11. Any other
 * type adds nothing.
 */
public final void spawnAttack(int type)
{
	if (type == 1) {
		LayoutNode node = new LayoutNode();
		node.typeId = 10;
		node.slot = 9;
		spriteList.setSpriteFrameIndex(node);
		node.nextAction = 0;
		node.itemCount = 0;
		node.alive = 1;
		node.width = GameCanvas.effectSpec[node.typeId * 5 + 1];
		node.height = GameCanvas.effectSpec[node.typeId * 5 + 2];
		// Flips every four ticks: animTick 0..3 gives the base x, 4..7 adds 5, and 8..11 returns
		// to the base, so repeated calls alternate the launch x.
		if (animTick / 4 % 2 == 0) {
			node.screenX = (anchors[4][0] + upFrames[upCount - 1].getWidth() + offsetX - 16);
			node.screenY = anchors[4][1] + upFrames[upCount - 1].getHeight() + offsetY;
		} else {
			node.screenX = (anchors[4][0] + 5 + upFrames[upCount - 1].getWidth() + offsetX - 16);
			node.screenY = anchors[4][1] + upFrames[upCount - 1].getHeight() + offsetY;
		}
		spriteList.spawnEffect(node, (byte) 2, (byte) 1, node.screenX, node.screenY);
		node.state = 8;
		// Stores the node in the first null slot below entityCount. If every slot is filled, the
		// node is not stored there, but updateDrawOffsets still runs.
		for (int i = 0; i < spriteList.entityCount; i++) {
			if (spriteList.enemies[i] == null) {
				spriteList.enemies[i] = node;
				break;
			}
		}
		spriteList.updateDrawOffsets(node);
		return;
	}
	if (type == 2) {
		LayoutNode node = new LayoutNode();
		node.typeId = 10;
		node.slot = 9;
		spriteList.setSpriteFrameIndex(node);
		node.nextAction = 0;
		node.itemCount = 0;
		node.alive = 1;
		node.width = GameCanvas.effectSpec[node.typeId * 5 + 1];
		node.height = GameCanvas.effectSpec[node.typeId * 5 + 2];
		// Follows the same scheme as type 1, but uses hitTick and anchor 5.
		if (hitTick / 4 % 2 == 0) {
			node.screenX = (anchors[5][0] + upFrames[upCount - 1].getWidth() + offsetX - 16);
			node.screenY = anchors[5][1] + upFrames[upCount - 1].getHeight() + offsetY;
		} else {
			node.screenX = (anchors[5][0] + 5 + upFrames[upCount - 1].getWidth() + offsetX - 16);
			node.screenY = anchors[5][1] + upFrames[upCount - 1].getHeight() + offsetY;
		}
		spriteList.spawnEffect(node, (byte) 2, (byte) 1, node.screenX, node.screenY);
		node.state = 8;
		for (int i = 0; i < spriteList.entityCount; i++) {
			if (spriteList.enemies[i] == null) {
				spriteList.enemies[i] = node;
				break;
			}
		}
		spriteList.updateDrawOffsets(node);
		return;
	}
	if (type == 0) {
		if (mode == 1) {
			// With the player's centre in the left third, shotDir becomes the negated random(0,1);
			// in the right third, it becomes random(0,1). In the middle third, shotDir keeps its
			// last value.
			if (player.screenX + player.width / 2 < core.screenWidth / 3) {
				shotDir = -1 * GameCanvas.random(0, 1);
			} else if (player.screenX + player.width / 2 > core.screenWidth * 2 / 3) {
				shotDir = GameCanvas.random(0, 1);
			}
		}
		// Example: shotDir 1 gives xShift 65 and launchAngle -45, so the pair flies at -45 and
		// 225. shotDir -1 gives 25, 45 and 135, and shotDir 0 gives 0, 0 and 180.
		int xShift = shotDir == 0 ? 0 : 45 + shotDir * 20;
		int launchAngle = -1 * shotDir * 45;
		// two mirrored shots: one at launchAngle, one at 180 - launchAngle
		LayoutNode shot = new LayoutNode();
		shot.typeId = 11;
		shot.slot = 10;
		spriteList.setSpriteFrameIndex(shot);
		shot.nextAction = anchors[1][0] + offsetX + 10 + xShift;
		shot.itemCount = anchors[1][1] + offsetY + 40;
		shot.alive = 1;
		shot.width = GameCanvas.effectSpec[shot.typeId * 5 + 1];
		shot.height = GameCanvas.effectSpec[shot.typeId * 5 + 2];
		shot.screenX = (anchors[1][0] + leftFrames[0].getWidth() + offsetX);
		shot.screenY = anchors[1][1] + leftFrames[0].getHeight() + offsetY;
		// The angle is kept in timeout. The second shot mirrors it across the vertical as 180 -
		// launchAngle.
		shot.timeout = launchAngle;
		shot.layer = 0;
		spriteList.spawnEffect(shot, (byte) 2, (byte) 1, shot.screenX, shot.screenY);
		shot.state = 8;
		for (int i = 0; i < spriteList.entityCount; i++) {
			if (spriteList.enemies[i] == null) {
				spriteList.enemies[i] = shot;
				break;
			}
		}
		spriteList.updateDrawOffsets(shot);
		shot = new LayoutNode();
		shot.typeId = 11;
		shot.slot = 10;
		spriteList.setSpriteFrameIndex(shot);
		shot.nextAction = anchors[1][0] + offsetX + 10 + xShift;
		shot.itemCount = anchors[1][1] + offsetY + 40;
		shot.alive = 1;
		shot.width = GameCanvas.effectSpec[shot.typeId * 5 + 1];
		shot.height = GameCanvas.effectSpec[shot.typeId * 5 + 2];
		shot.screenX = (anchors[1][0] + leftFrames[0].getWidth() + offsetX);
		shot.screenY = anchors[1][1] + leftFrames[0].getHeight() + offsetY;
		shot.timeout = 180 - launchAngle;
		shot.layer = 0;
		spriteList.spawnEffect(shot, (byte) 2, (byte) 1, shot.screenX, shot.screenY);
		shot.state = 8;
		for (int i = 0; i < spriteList.entityCount; i++) {
			if (spriteList.enemies[i] == null) {
				spriteList.enemies[i] = shot;
				break;
			}
		}
		spriteList.updateDrawOffsets(shot);
		return;
	}
}

private BossMonster()
{
}

	/**
	 * Stable, because ties take the left element. One scratch buffer the size of the list is
	 * allocated per call and shared by all recursion levels. An empty list returns at once, and a
	 * null list throws NullPointerException at list.length.
	 */
	public static void sort(Object[] list, ObjectComparator compare){
		mergeSort(list, 0, list.length, compare, new Object[list.length]);
	}
	// merge sort over [fromIndex, toIndex), using buffer as scratch space
	private static void mergeSort(Object[] list, int fromIndex, int toIndex, ObjectComparator compare, Object[] buffer) {
		int i, length;
		if ((length = toIndex - fromIndex) <= 1)
			return;
		int mid = fromIndex + length / 2;
		mergeSort(list, fromIndex, mid, compare, buffer);
		mergeSort(list, mid, toIndex, compare, buffer);
	
		// If the last left element is not greater than the first right one, the range is already
		// ordered and the merge is skipped.
		if (compare.compare(list[mid - 1], list[mid]) <= 0)
			return;
	
		int left, right;
		for (i = 0, left = fromIndex, right = mid; left < mid
				&& right < toIndex;) {
			buffer[i++] = compare.compare(list[left], list[right]) <= 0
					? list[left++]
					: list[right++];
		}
	
		// After the loop one half is used up, so only one of these two copies moves anything. The
		// merged run in buffer[0..length) is then written back starting at fromIndex.
		System.arraycopy(list, left, buffer, i, mid - left);
		System.arraycopy(list, right, buffer, i, toIndex - right);
		System.arraycopy(buffer, 0, list, fromIndex, length);
	}
}
