package unnamed;

/**
 * Receives a command from a widget, dialog or input box.
 */
public interface ActionListener {
    /**
     * Components pass their selectedIndex as action, which may be -1.
     */
    void onCommand(Object source, int action);
}
