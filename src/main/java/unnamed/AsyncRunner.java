/*
 * Its constructor starts a thread that calls loadLevel on the given GameLevel, so creating the
 * object is enough to load the level off the caller's thread.
 */
package unnamed;

final class AsyncRunner implements Runnable {
	private GameLevel level;

	public AsyncRunner(final GameLevel level) {
		super();
		this.level = level;
		(new Thread(this)).start();
	}

	public final void run() {
		this.level.loadLevel();
	}
}
