/*
 * Holds the drawing and hit-test state of the boss's two guns. BossMonster2.update repositions the
 * guns and steps this state each frame. A gun is drawn whole while its timer is positive, and
 * after that as an alternating two-frame image. Every position drawn is copied into the last*
 * fields, which the owner then tests against the player.
 */
package unnamed;

import javax.microedition.lcdui.Image;

/** This class represents the effect **/
final class BossEffect {
    /** The left and right gun positions. */
    int x;
    int y;
    int x2;
    int y2;
    /**
     * Animation step read by BossMonster2.update: 0 rest, 1 second gun image grows, 2 gun extends
     * and retracts, 3 image shrinks.
     */
    byte state;
    int tick;
    int frame;
    byte speed;
    int timer1;
    int timer2;
    int lastX;
    int lastY;
    int lastX2;
    int lastY2;
    int drawX;
    int drawY;
    int drawW;
    int drawH;
    int frameCount;
    /** The reference to the boss */
    final BossMonster2 owner;

    BossEffect(final BossMonster2 boss) {
        this.owner = boss;
        this.tick = 0;
        this.frame = 0;
        this.speed = 1;
        // Each gun's hit counter. Every player contact takes 10, so 50 contacts bring 500 to 0.
        this.timer1 = 500;
        this.timer2 = 500;
    }

    public final void draw() {
		Image bottom = owner.gunImages[0];
		int frame = 0;
		if (timer1 > 0) {
		    owner.engine.drawRegionMirrored(
		        bottom, x, y, 0, 0,
		        bottom.getWidth(), bottom.getHeight());
		} else {
		    // owner.tick values 0 and 1 (mod 4) pick frame 0, and 2 and 3 pick frame 1. The image
		    // therefore alternates every two ticks and is centred on the gun's width.
		    frame = owner.tick % 4 > 1 ? 1 : 0;
		    owner.engine.drawRegion(
		        owner.bottomImages[frame],
		        x + ((owner.gunImages[0].getWidth() - owner.bottomImages[frame]
	                .getWidth()) / 2), y, 0, 0,
		        owner.bottomImages[frame].getWidth(),
		        owner.bottomImages[frame].getHeight());
		}
		if (timer2 > 0) {
		    owner.engine.drawRegion(owner.gunImages[0], x2,
		        y2, 0, 0,
		        owner.gunImages[0].getWidth(), owner.gunImages[0].getHeight());
		} else {
		    frame = owner.tick % 4 > 1 ? 1 : 0;
		    owner.engine.drawRegion(
		        owner.bottomImages[frame],
		        x2 + ((owner.gunImages[0].getWidth() - owner.bottomImages[frame]
	                .getWidth()) / 2), y2, 0, 0,
		        owner.bottomImages[frame].getWidth(),
		        owner.bottomImages[frame].getHeight());
		}
		lastX = x;
        lastY = y;
        lastX2 = x2;
        lastY2 = y2;
    }
}
