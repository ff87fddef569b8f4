/*
 * Holds an app's name, version, id, channel and parent id as strings.
 */
package unnamed;

public final class AppInfo {
    public String appName = "";
    public String appVersion = "";
    public String appId = "";
    public String appChannel = "";
    public String parentId = "";
}
