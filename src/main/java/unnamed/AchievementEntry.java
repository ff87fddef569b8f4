/*
 * Holds one achievement's title, subtitle, score, unlock date and achieved flag.
 */
package unnamed;

public final class AchievementEntry {
    public String title = "";
    public String subtitle = "";
    public int score;
    public boolean achieved;
    public String unlockDate = "";
}
