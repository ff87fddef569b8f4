package unnamed;

import javax.microedition.io.ConnectionNotFoundException;

/**
 * The game's link to the network: the results of the last game-center request, whether the player
 * is signed in to the game center, and opening a web page through the MIDlet. It is also the
 * GameConfig the game hands the game center, which calls it to play a challenge.
 */
final class Connectivity implements GameConfig {
    /**
     * [0] is the result code ("0" on success), [1] the message; "" while none has arrived.
     * Volatile: StatusWaitThread spins on it while the upload thread sets it.
     */
    static volatile String[] results = new String[]{"", ""};

    /** True once the game center has a signed-in user. */
    static boolean isAvailable() {
        return SplashScreen.hasSession();
    }

    /** Asks the phone to open url (platformRequest of the game's MIDlet). */
    static void openUrl(String url) {
        try {
            GameCanvas.instance.app.platformRequest(url);
        } catch (ConnectionNotFoundException e) {
            // A URL the phone cannot open is only logged.
            e.printStackTrace();
        }
    }

    /**
     * After a game: while signed in, uploads the score to the overall board "0" in the background
     * (results gets GameState.uploadScore's reply) and lets StatusWaitThread wait for it.
     */
    static void uploadScore(GameLevel level, final int score) {
        // When nobody is signed in, nothing is uploaded and no wait thread starts.
        if (!isAvailable()) {
            return;
        }
        // The upload runs on its own thread so the caller does not block on the network; results
        // changes only when the reply arrives.
        new Thread() {
            public void run() {
                results = GameState.uploadScore(score, "0");
            }
        }.start();
        new StatusWaitThread(level).start();
    }

    /** The challenge accepted in the game center (GameState.stop() has shown the game): a new game. */
    public void start() {
        GameCanvas.instance.setActive(true);
    }

    /** The challenge just sponsored in the game center: played as an accepted one. */
    public void launch() {
        // launch and start share one path.
        this.start();
    }
}
