package unnamed;

/**
 * Runs GameCanvas.startGame on its own thread, so paint can draw the loading screen meanwhile.
 */
final class RunnerThread implements Runnable {
	private GameCanvas canvas;

	public RunnerThread(final GameCanvas canvas) {
		super();
		// canvas must be set before the thread starts on the next line, because run reads it.
		this.canvas = canvas;
		(new Thread(this)).start();
	}

	public final void run() {
		this.canvas.startGame();
	}
}
