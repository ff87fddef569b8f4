/*
 * Holds one challenge's id, title, description, extra text, challenger details and leaderboard id.
 */
package unnamed;

public final class ChallengeInfo {
    public String id;
    public String title = "";
    public int challengerType;
    public String challengerUid;
    public String description = "";
    public String extra = "";
    public String leaderboardId;
}
