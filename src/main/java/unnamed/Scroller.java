package unnamed;

/**
 * Scroll arithmetic for blocks taller than their window.
 */
public final class Scroller {

	private Scroller() {
	}

	/**
	 * Moves offset by delta, stopping at limit on the side it moves to, and always within
	 * 0..total-view.
	 */
	public static int scrollBy(int limit, int offset, int delta, int total, int view) {
		int n = offset + delta;
		if (delta < 0 && n < limit) {
			n = limit;
		} else if (delta > 0 && n > limit) {
			n = limit;
		}
		// The end is clamped first and 0 after, so content shorter than the view gives 0. For
		// example, a total of 50 and a view of 80 yield 0.
		if (n > total - view) {
			n = total - view;
		}
		if (n < 0) {
			n = 0;
		}
		return n;
	}
}
