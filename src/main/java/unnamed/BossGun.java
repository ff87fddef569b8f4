package unnamed;

/** The gun of Boss4Monster, placed below the seam of its body. */
final class BossGun {
	byte state;
	int x;
	int y;
	/** The reference to the boss */
	final Boss4Monster owner;

	/**
	 * Position and state start at zero; owner is fixed at construction.
	 */
	BossGun(final Boss4Monster boss) {
		this.owner = boss;
	}
}
