/*
 * Holds server URL, API key, token and region strings.
 */
package unnamed;

public final class ServerInfo {
    public String serverUrl = "";
    public String apiKey = "";
    public String token = "";
    public String region = "";
}
