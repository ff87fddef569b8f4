package unnamed;

/**
 * One volley of Boss4Monster: state 3 lasts one update before 4; in state 5 every part is off.
 */
final class Bullet {
	byte state;
	boolean active;
	/**
	 * parts starts null until assigned; its elements are Bullets themselves.
	 */
	Bullet[] parts;
}
