package unnamed;

/**
 * Asked by GameState.registerWithRetry after each auto_reg: true once a try has signed the player
 * in (GameState.userProfile set), so the retries stop; a failed try leaves it false.
 */
public final class NetworkState {
    public static boolean isSignedIn() {
        // Depends only on the profile, not on any connection check.
        return GameState.userProfile != null;
    }
}
