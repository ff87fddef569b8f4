package unnamed;

import javax.microedition.io.ConnectionNotFoundException;

/**
 * The game's link to the network: the results of the last game-center request, whether the player
 * is signed in to the game center, and opening a web page through the MIDlet.
 */
final class Connectivity {
    /** [0] is the result code ("0" on success), [1] the message; "" while none has arrived. */
    static String[] results = new String[]{"", ""};

    /** True once the game center has a signed-in user. */
    static boolean isAvailable() {
        return SplashScreen.hasSession();
    }

    /** Asks the phone to open url (platformRequest of the game's MIDlet). */
    static void openUrl(String url) {
        try {
            GameCanvas.midlet.app.platformRequest(url);
        } catch (ConnectionNotFoundException e) {
            e.printStackTrace();
        }
    }
}
