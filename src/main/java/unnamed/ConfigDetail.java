package unnamed;

/**
 * One user setting: its id, its name and its current value.
 */
public final class ConfigDetail {
    /**
     * configId starts null; the name and value start as empty strings.
     */
    public String configId;
    public String configName = "";
    public String configValue = "";
}
