package unnamed;

/**
 * One game of a player's game list or of the recommended games.
 */
public final class GameInfo {
    /**
     * productName and userNum start empty, the other fields null.
     */
    public String productName = "";
    public String gameId;
    public String imageUrl;
    public String userNum = "";
    public String detailsUrl;
}
