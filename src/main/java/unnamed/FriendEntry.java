/*
 * Holds one feed entry's name text, shown as a row by HomeScreen.
 */
package unnamed;

public final class FriendEntry {
    public String name = "";
}
