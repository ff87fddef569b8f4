package unnamed;

/**
 * The host game's callback: the game center calls it to play a challenge level.
 */
public interface GameConfig {
    /** Plays the challenge the player accepted. */
    void start();

    /** Plays the challenge the player just sponsored. */
    void launch();
}
