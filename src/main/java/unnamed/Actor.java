package unnamed;

/**
 * Plain state holder with no behaviour; every field is package-visible and mutable.
 */
public class Actor extends Sprite
{
	int health;
	byte state2;
	int score;
	int timer;
	byte facing;
	byte jumpState;
	byte moveState;
	/**
	 * All fields start at zero except frame, moveSpeed and size.
	 */
	byte frame = 1;
	short combo;
	byte moveSpeed = 5;
	byte lives;
	byte size = 32;
	byte specialWeapon;
	byte level;
	/** Map column and row of the player (rows counted from the bottom). */
	int rowX;
	int rowY;
}
