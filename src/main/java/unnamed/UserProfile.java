/*
 * Player record read by the home header and the ranking rows. Its text fields default to empty
 * strings, while userId and sessionKey default to null.
 */
package unnamed;

public final class UserProfile {
    public String userId = null;
    public String sessionKey = null;
    public String name = "";
    public String province = "";
    public String city = "";
    public String avatarUrl;
    public String signature = "开心";
    private String gameName = "";
    public int score;
    public int rank;
    public String gameFeint = "";
    public String achieveCount = "";
    public String gender = "";
    public String time = "";

    /**
     * Prints achieve as a fixed 0 and online as a fixed false, taken from no field, and leaves out
     * userId, sessionKey, achieveCount, gender and time.
     */
    public final String toString() {
        return "User name " + name + " province " + province +
                "  city " + city + " profilePictureUrl  " + avatarUrl +
                " sig " + signature + " gameName " + gameName +
                " achieve " + 0 + " score " + score + " rank " +
                rank + " online " + false +
                "  gameFeint " + gameFeint;
    }
}
