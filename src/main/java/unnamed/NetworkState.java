package unnamed;

/**
 * Whether the game center has gone offline: once it is closed, registration stops retrying.
 */
public final class NetworkState {
    public static boolean isOffline() {
        return !GameState.running;
    }
}
