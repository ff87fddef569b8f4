package unnamed;

/**
 * One user or system message from the message lists.
 */
public final class MessageInfo {
    public String id;
    public String fromId;
    public String sender;
    public String content = "";
    public String time;
    /**
     * 0 shows the sender in orange in the message list, any other value in blue.
     */
    public int status;
}
